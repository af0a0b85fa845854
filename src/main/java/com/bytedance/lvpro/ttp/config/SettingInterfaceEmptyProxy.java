/*
 * Answers calls on a dynamic proxy with an empty default chosen by the called method's return
 * type. Primitives get zero-like values; List, Map and Set get new empty collections; String gets
 * an empty string. Other types get a fresh instance from their no-argument constructor.
 */
package com.bytedance.lvpro.ttp.config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// SettingInterfaceEmptyProxy用于从Android侧代理输出设置接口的默认值。
public class SettingInterfaceEmptyProxy implements InvocationHandler {

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

    if (method == null) {
      return null;
    }
    final Class<?> returnType = method.getReturnType();
    if (returnType.isPrimitive()) {
      return primitiveDefault(returnType);
    } else if (List.class.equals(returnType)) {
      return new ArrayList<>();
    } else if (Map.class.equals(returnType)) {
      return new HashMap<>();
    } else if (Set.class.equals(returnType)) {
      return new HashSet<>();
    } else if (String.class.equals(returnType)) {
      return "";
    } else if (IConfig.class.equals(returnType)) {
      // Scans the proxy's public methods and instantiates the first return type whose first
      // declared interface is IConfig. If several match, getMethods order decides which one is
      // used. With no match, control falls to the generic newInstance below.
      for (int i = 0; i < proxy.getClass().getMethods().length; ++i) {
        // find a method on the proxy whose return type directly implements IConfig
        Class<?> tmpReturnType = proxy.getClass().getMethods()[i].getReturnType();
        Class<?>[] interfaces = tmpReturnType.getInterfaces();
        if (interfaces.length > 0 && interfaces[0].equals(IConfig.class)) {
          return tmpReturnType.newInstance();
        }
      }
    }
    // Needs an accessible no-argument constructor; any exception from newInstance propagates out
    // of invoke.
    return returnType.newInstance();
  }

  private Object primitiveDefault(Class<?> type) {
    if (type == int.class) {
      return 0;
    } else if (type == double.class) {
      return 0.0;
    } else if (type == float.class) {
      return 0.0f;
    } else if (type == boolean.class) {
      return false;
    } else if (type == long.class) {
      return 0L;
    } else if (type == short.class) {
      return (short) 0;
    } else if (type == byte.class) {
      return (byte) 0;
    } else if (type == char.class) {
      return '\0';
    } else if (type == void.class) {
      // void methods get null, which the proxy mechanism accepts for a void return.
      return null;
    } else {
      // invoke calls this only after isPrimitive, and all nine primitive classes are handled
      // above.
      throw new IllegalArgumentException("Type " + type + " is not a primitive type");
    }
  }
}
