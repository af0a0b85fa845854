/*
 * Abstracts an HTTP GET of a URL, returning its result synchronously as a string.
 */
package com.bytedance.lvpro.ttp.settings.depends

interface INetwork {
  fun executeGet(url: String) : String
}
