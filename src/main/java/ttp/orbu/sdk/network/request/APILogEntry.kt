/*
 * Holds one log entry's data, id and time as plain strings.
 */
package ttp.orbu.sdk.network.request

data class APILogEntry(val data: String, val id: String, val time: String)
