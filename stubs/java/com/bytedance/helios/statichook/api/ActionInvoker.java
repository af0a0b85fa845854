/*
 * Stand-in for the action interface of the static-hook runtime (com.bytedance.helios.statichook.api,
 * not served by any registry). An action is told before and after each guarded API call and may
 * stop the call by returning an intercepting Result from preInvoke. Declared in Java, without
 * nullability, so that implementations may declare the receiver, the arguments and the ExtraInfo
 * as nullable or not.
 */
package com.bytedance.helios.statichook.api;

public interface ActionInvoker {
    Result preInvoke(int id, String className, String memberName, Object thisOrClass,
                     Object[] parameters, String returnType, ExtraInfo extraInfo);

    void postInvoke(int id, String className, String memberName, Object thisOrClass,
                    Object[] parameters, Object result, ExtraInfo extraInfo, boolean isOriginalCalled);
}
