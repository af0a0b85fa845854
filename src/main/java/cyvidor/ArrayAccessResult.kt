/*
 * Pairs whether an access is array indexing with its optional index.
 */
package cyvidor

data class ArrayAccessResult(val isArrayAccess: Boolean, val index: Int?)
