/*
 * Calls a static method picked by class and method name at run time through reflection. The lookup
 * walks the class and then each superclass. It takes the first declared method, private ones
 * included, whose name matches and whose parameters accept the argument types, makes it accessible
 * and invokes it with no receiver. Argument types come from each value's runtime class, or from
 * the class named in a JavaArgument wrapper, which is unwrapped before the call.
 * invokeStaticMethod logs any failure and returns null, while the OrThrow variants pass it on.
 */
package com.evnoza.tools;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BXJavaCalls {

    private static final String TAG = "JavaReflect";

    public static <T> T invokeStaticMethod(String className, String methodName, Object... arguments) {
        try {
            Class<?> clazz = Class.forName(className);

            return invokeStaticMethodOrThrow(clazz, methodName, arguments);
        } catch (Exception e) {
            // Every failure ends here: a missing class or method, or an exception thrown by the
            // called method. A null result can therefore also mean the method itself returned
            // null.
            Log.e(TAG, "call Method fails:" + methodName + "' in " + className, e);
        }

        return null;
    }

    private static Method getDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException, SecurityException {

        // Only methods declared directly on clazz are checked; inherited ones are reached by
        // recursing to the superclass, so a subclass declaration wins over a superclass one.
        Method method = getMethodByName(clazz.getDeclaredMethods(), name, parameterTypes);

        if (method == null) {
            if (clazz.getSuperclass() != null) {
                return getDeclaredMethod(clazz.getSuperclass(), name, parameterTypes);
            } else {
                // Reached once the chain runs past its top class without a match.
                throw new NoSuchMethodException();
            }
        } else {
            // 允许调用私有方法
            method.setAccessible(true);
            return method;
        }
    }

    private static Method getMethodByName(Method[] methods, String methodName, Class<?>[] parameterTypes) {
        if (methodName == null) {
            throw new NullPointerException("Method name must not be null.");
        }

        // When several overloads accept the arguments, whichever the declared-methods array lists
        // first is returned.
        for (Method method : methods) {
            if (method.getName().equals(methodName)
                    && isClassListsEqual(method.getParameterTypes(), parameterTypes)) {
                return method;
            }
        }

        return null;
    }

    private static boolean isClassListsEqual(Class<?>[] classes1, Class<?>[] classes2) {
        // A null list stands for no arguments, as getArgumentsTypes produces, so it matches only a
        // parameterless method, and the reverse holds below.
        if (classes1 == null) {
            return classes2 == null || classes2.length == 0;
        }

        if (classes2 == null) {
            return classes1.length == 0;
        }

        if (classes1.length != classes2.length) {
            return false;
        }

        for (int i = 0; i < classes1.length; i++) {
            // classes1 holds parameter types and classes2 argument types. A null argument type
            // comes from a null value and fits any reference parameter but no primitive; otherwise
            // the parameter must be assignable from the argument type.
            if (classes2[i] == null ? classes1[i].isPrimitive() : !classes1[i].isAssignableFrom(classes2[i])) {
                // so for these basic types we have an exception
                if (CLASSES_MAP.containsKey(classes1[i]) && CLASSES_MAP.get(classes1[i]).equals(CLASSES_MAP.get(classes2[i]))) {
                    continue;
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Maps each boxed and primitive type to its primitive, so a wrapper and its own primitive
     * compare equal.
     */
    private static final Map<Class<?>, Class<?>> CLASSES_MAP = new HashMap<>();

    static {
        CLASSES_MAP.put(Short.class, short.class);
        CLASSES_MAP.put(Boolean.class, boolean.class);
        CLASSES_MAP.put(Long.class, long.class);
        CLASSES_MAP.put(Character.class, char.class);
        CLASSES_MAP.put(Integer.class, int.class);
        CLASSES_MAP.put(short.class, short.class);
        CLASSES_MAP.put(Float.class, float.class);
        CLASSES_MAP.put(Double.class, double.class);
        CLASSES_MAP.put(boolean.class, boolean.class);
        CLASSES_MAP.put(char.class, char.class);
        CLASSES_MAP.put(byte.class, byte.class);
        CLASSES_MAP.put(Byte.class, byte.class);
        CLASSES_MAP.put(int.class, int.class);
        CLASSES_MAP.put(float.class, float.class);
        CLASSES_MAP.put(double.class, double.class);
        CLASSES_MAP.put(long.class, long.class);
    }

    public static <T> T invokeStaticMethodOrThrow(String className, String methodName,
                                                  Object... arguments)
            throws SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, java.lang.ClassNotFoundException {

        // The target must be static, since invoke gets null as its receiver; the cast to T is
        // unchecked, so a wrong T surfaces as a ClassCastException where the caller assigns the
        // result.
        return (T) getDeclaredMethod(Class.forName(className), methodName, getArgumentsTypes(arguments))
                .invoke(null, getArguments(arguments));
    }

    public static <T> T invokeStaticMethodOrThrow(Class<?> clazz, String methodName,
                                                  Object... arguments)
            throws SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        return (T) getDeclaredMethod(clazz, methodName, getArgumentsTypes(arguments))
                .invoke(null, getArguments(arguments));
    }

    private static Class<?>[] getArgumentsTypes(Object... arguments) {
        if (arguments != null && arguments.length > 0) {

            Class<?>[] parameterTypes = new Class<?>[arguments.length];

            for (int i = 0; i < arguments.length; i++) {
                Object object = arguments[i];
                // The wrapper's class is matched instead of the value's class. For example,
                // JavaArgument(String.class, null) matches a String or Object parameter but not an
                // int one.
                if (object != null && object instanceof JavaArgument) {
                    parameterTypes[i] = ((JavaArgument) object).clazz;
                } else {
                    parameterTypes[i] = object == null ? null : object.getClass();
                }
            }

            return parameterTypes;
        } else {
            // Returns null rather than an empty array, which isClassListsEqual treats as no
            // parameters.
            return null;
        }
    }

    private static Object[] getArguments(Object... arguments) {
        if (arguments != null && arguments.length > 0) {
            Object[] rtnArguments = new Object[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                Object object = arguments[i];
                if (object != null && object instanceof JavaArgument) {
                    rtnArguments[i] = ((JavaArgument) object).obj;
                } else {
                    rtnArguments[i] = object;
                }
            }
            return rtnArguments;
        } else {
            // Method.invoke accepts null as the argument array for a parameterless method.
            return null;
        }
    }

    /**
     * Pairs a value with the parameter type it should be matched as; only obj reaches the called
     * method.
     */
    public static class JavaArgument<T> {
        public final Class<? extends T> clazz;
        public final T obj;

        public JavaArgument(Class<? extends T> clazz, T obj) {
            this.clazz = clazz;
            this.obj = obj;
        }
    }
}
