/*
 * Each proxy call lands in Handler.invoke, which answers Object's methods itself, finds the
 * method's annotation, forwards the call to the bridge and coerces the reply to the declared
 * return type.
 */
package com.bytedance.lvpro.jni_bridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Implements an interface whose methods carry {@link NativeProcedure}: each call goes to
 * {@link NativeBridge#invokeNative} with the annotation's module and name and the call's arguments
 * (boxed), and the native result is handed back as the method's return value.
 */
public final class NativeProxy {

    private NativeProxy() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> iface) {
        // Uses the interface's own class loader; Proxy throws IllegalArgumentException when iface
        // is not an interface.
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, new Handler(iface));
    }

    private static final class Handler implements InvocationHandler {
        private final Class<?> iface;

        Handler(Class<?> iface) {
            this.iface = iface;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Proxy routes only equals, hashCode and toString from Object here, and they carry no
            // annotation, so they are served locally: identity equality, identity hash, and a
            // fixed label for toString.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "NativeProxy(" + iface.getName() + ")";
                }
            }
            NativeProcedure procedure = method.getAnnotation(NativeProcedure.class);
            if (procedure == null) {
                // A method without the annotation fails when it is called, not when the proxy is
                // created.
                throw new UnsupportedOperationException(
                        iface.getName() + "." + method.getName() + " has no @NativeProcedure");
            }
            Object result = NativeBridge.getInstance().invokeNative(
                    procedure.module(), procedure.name(), args == null ? new Object[0] : args);
            return toReturnType(method.getReturnType(), result);
        }

        // Primitive returns cannot take null, and the native side may box a number in another width.
        private static Object toReturnType(Class<?> type, Object result) {
            if (type == void.class) {
                return null;
            }
            if (!type.isPrimitive()) {
                return result;
            }
            if (type == boolean.class) {
                return result instanceof Boolean ? result : Boolean.FALSE;
            }
            if (type == char.class) {
                return result instanceof Character ? result : (char) 0;
            }
            // A null or non-numeric reply becomes zero; a Long reply for an int method is
            // narrowed, e.g. 4294967297L gives intValue 1.
            Number n = result instanceof Number ? (Number) result : 0;
            if (type == int.class) {
                return n.intValue();
            } else if (type == long.class) {
                return n.longValue();
            } else if (type == short.class) {
                return n.shortValue();
            } else if (type == byte.class) {
                return n.byteValue();
            } else if (type == float.class) {
                return n.floatValue();
            }
            // Only double is left here, as every other primitive returned above.
            return n.doubleValue();
        }
    }
}
