/*
 * Stand-in for Lancet's @ImplementedInterface (me.ele.lancet.base.annotations, me.ele:lancet-base
 * is not served by any registry): the interfaces, by name, whose implementing classes a hook is
 * woven into. Kept in class files for the Lancet build step; nothing reads it at run time.
 */
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ImplementedInterface {
    String[] value();
}
