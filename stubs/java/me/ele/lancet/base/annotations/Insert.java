/*
 * Stand-in for Lancet's @Insert (me.ele.lancet.base.annotations, me.ele:lancet-base is not served
 * by any registry): the method of the target class whose body the hook wraps, and whether the
 * Lancet build step may create that method in a subclass that lacks it. Kept in class files for the
 * build step; nothing reads it at run time.
 */
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Insert {
    String value();

    boolean mayCreateSuper() default false;
}
