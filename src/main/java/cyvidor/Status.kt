/*
 * A two-state status, inactive or active, held as singleton objects of a sealed class.
 */
package cyvidor

sealed class Status {
    object Inactive : Status()
    object Active : Status()
}
