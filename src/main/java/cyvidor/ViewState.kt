package cyvidor

/**
 * Closed set of eight view lifecycle states, each a stateless singleton, suited to exhaustive when
 * checks.
 */
sealed class ViewState {
    object IdleState : ViewState()
    object LoadingState : ViewState()
    object FinishedState : ViewState()
    object OfflineState : ViewState()
    object CancelledState : ViewState()
    object FailedState : ViewState()
    object ReadyState : ViewState()
    object PausedState : ViewState()
}
