/*
 * Sync states: idle and pending carry no data, while each of the other three carries a FileStatus.
 */
package cyvidor

sealed class SyncState {
    object IdleState : SyncState()
    object PendingState : SyncState()
    data class NoChange(val fileStatus: FileStatus) : SyncState()

    data class StatusSent(val fileStatus: FileStatus) : SyncState()

    data class NotReportedChange(val fileStatus: FileStatus) : SyncState()
}
