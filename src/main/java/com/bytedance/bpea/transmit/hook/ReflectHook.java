/*
 * Stands in for reflective construction of android.os.Handler and for calls to its static
 * createAsync. When ConfigCenter's handler flag is on and the signature is recognized, it returns
 * a BPEAHandler instead. Every other constructor or method, and any match that throws, falls back
 * to ctor.newInstance or method.invoke with the same arguments, so callers see ordinary reflection
 * results and its checked exceptions.
 */
package com.bytedance.bpea.transmit.hook;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.bpea.transmit.ConfigCenter;
import com.bytedance.bpea.transmit.delegate.BPEAHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;

public class ReflectHook {

    public static Object hookConstructor(Constructor<?> ctor, Object... args) throws InvocationTargetException, IllegalAccessException, InstantiationException {
        if (ConfigCenter.INSTANCE.isHandlerReflectHookEnable()) {
            try {
                if (ctor.getDeclaringClass() == Handler.class) {
                    Class<?>[] types = ctor.getParameterTypes();
                    // Signatures are matched on parameter types and argument count together. The
                    // boolean async argument becomes a makeAsynchronous call on the new
                    // BPEAHandler instead of being passed to a constructor.
                    if (types.length == 1 && types[0] == boolean.class && args.length == 1) {
                        // public Handler(boolean async)
                        boolean async = (boolean) args[0];
                        BPEAHandler handler = new BPEAHandler();
                        if (async) {
                            handler.makeAsynchronous();
                        }
                        return handler;
                    } else if (types.length == 2 && args.length == 2 && types[0] == Handler.Callback.class && types[1] == boolean.class) {
                        // public Handler(Callback callback, boolean async)
                        Handler.Callback callback = (Handler.Callback) args[0];
                        boolean async = (boolean) args[1];
                        BPEAHandler handler = new BPEAHandler(callback);
                        if (async) {
                            handler.makeAsynchronous();
                        }
                        return handler;
                    } else if (types.length == 3 && args.length == 3 &&  types[0] == Looper.class && types[1] == Handler.Callback.class && types[2] == boolean.class ) {
                        // public Handler(Looper looper, Callback callback, boolean async)
                        Looper looper = (Looper) args[0];
                        Handler.Callback callback = (Handler.Callback) args[1];
                        boolean async = (boolean) args[2];
                        BPEAHandler handler = new BPEAHandler(looper, callback);
                        if (async) {
                            handler.makeAsynchronous();
                        }
                        return handler;
                    }
                }
            } catch (Throwable e) {
                // A null async argument, which fails on unboxing, or a wrongly typed argument
                // lands here. The stack trace is printed and the real constructor then runs with
                // the original arguments.
                e.printStackTrace();
            }
        }
        return ctor.newInstance(args);
    }

    public static Object hookMethod(Method method, Object obj, Object... args) throws InvocationTargetException, IllegalAccessException {
        if (ConfigCenter.INSTANCE.isHandlerReflectHookEnable()) {
            try  {
                // Only the two static createAsync overloads are replaced. The obj argument is
                // ignored for them, and both results are made asynchronous as createAsync's
                // contract requires.
                if (Objects.equals(method.getName(), "createAsync") && method.getDeclaringClass() == Handler.class) {
                    if (Arrays.equals(method.getParameterTypes(), new Class[]{Looper.class})) {
                        // The length of args is not checked here, so a short array throws inside
                        // the try and the call falls back to method.invoke.
                        Looper looper = (Looper) args[0];
                        BPEAHandler handler = new BPEAHandler(looper);
                        handler.makeAsynchronous();
                        return handler;
                    } else if (Arrays.equals(method.getParameterTypes(), new Class[]{Looper.class, Handler.Callback.class})) {
                        Looper looper = (Looper) args[0];
                        Handler.Callback callback = (Handler.Callback) args[1];
                        BPEAHandler handler = new BPEAHandler(looper, callback);
                        handler.makeAsynchronous();
                        return handler;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // This is the fallback for disabled or unmatched calls. Exceptions from the target surface
        // as InvocationTargetException, just as with direct reflection.
        return method.invoke(obj, args);
    }

}
