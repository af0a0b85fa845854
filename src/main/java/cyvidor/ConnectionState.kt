/*
 * Closed set of three connection states, each a singleton object.
 */
package cyvidor

sealed class ConnectionState {
    object ActiveState : ConnectionState()
    object ClosedState : ConnectionState()
    object PendingState : ConnectionState()
}
