package com.bytedance.privacy.dispatch.api.state;

/**
 * Declared in Java so that callers may read the state as the property dispatchStateEnum.
 */
public interface IDispatchStateMachine {
    DispatchStateEnum getDispatchStateEnum();

    void decideDispatchState();
}
