/*
 * Stand-in for the entry point of the static-hook runtime (com.bytedance.helios.statichook.api, not
 * served by any registry). Guarded call sites call preInvoke before a sensitive API and postInvoke
 * after it. The actions for an API id are the ones the app's hook dictionary
 * (com.bytedance.helios.statichook.config.ApiHookConfig, a project class) registers for that id:
 * the call goes through unless one of them returns an intercepting Result. The dictionary is
 * looked up by name, as a runtime library finds a class that the app generates; while it is not
 * part of the build, no API has actions and every call goes through.
 */
package com.bytedance.helios.statichook.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HeliosApiHook {
    private static final String HOOK_CONFIG_CLASS = "com.bytedance.helios.statichook.config.ApiHookConfig";
    private static final ActionInvoker[] NO_INVOKERS = new ActionInvoker[0];
    private static volatile Method invokersById;
    private static volatile boolean configAbsent;

    /**
     * Asks each action registered for id in turn; the first intercepting Result is returned and
     * the actions after it are not asked. Without such a Result the call goes through:
     * Result(false, null).
     */
    public Result preInvoke(int id, String className, String memberName, Object thisOrClass,
                            Object[] parameters, String returnType, ExtraInfo extraInfo) {
        for (ActionInvoker invoker : invokersFor(id)) {
            if (invoker == null) {
                continue;
            }
            Result result = invoker.preInvoke(id, className, memberName, thisOrClass, parameters,
                    returnType, extraInfo);
            if (result != null && result.isIntercept()) {
                return result;
            }
        }
        return new Result(false, null);
    }

    /**
     * Tells every action registered for id how the call ended. Generic in the result's type only
     * so that call sites may name it (postInvoke<Unit?>(...)); the actions see it as an Object.
     */
    public <T> void postInvoke(T result, int id, String className, String memberName, Object thisOrClass,
                           Object[] parameters, ExtraInfo extraInfo, boolean isOriginalCalled) {
        for (ActionInvoker invoker : invokersFor(id)) {
            if (invoker != null) {
                invoker.postInvoke(id, className, memberName, thisOrClass, parameters, result,
                        extraInfo, isOriginalCalled);
            }
        }
    }

    private static ActionInvoker[] invokersFor(int id) {
        Method method = lookup();
        if (method == null) {
            return NO_INVOKERS;
        }
        try {
            ActionInvoker[] invokers = (ActionInvoker[]) method.invoke(null, Integer.valueOf(id));
            return invokers != null ? invokers : NO_INVOKERS;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method lookup() {
        Method method = invokersById;
        if (method != null || configAbsent) {
            return method;
        }
        try {
            Class<?> config = Class.forName(HOOK_CONFIG_CLASS, true, HeliosApiHook.class.getClassLoader());
            method = config.getMethod("getInvokersById", Integer.class);
            invokersById = method;
            return method;
        } catch (ClassNotFoundException e) {
            configAbsent = true;
            return null;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(HOOK_CONFIG_CLASS + " has no getInvokersById(Integer)", e);
        }
    }
}
