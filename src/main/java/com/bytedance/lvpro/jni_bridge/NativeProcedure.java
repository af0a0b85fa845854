/*
 * A method annotation kept at runtime that names the module and the procedure a native call maps
 * to.
 */
package com.bytedance.lvpro.jni_bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NativeProcedure {
    String module();
    String name();
}
