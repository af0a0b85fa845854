/*
 * Stand-in for Lancet's @TargetClass (me.ele.lancet.base.annotations, me.ele:lancet-base is not
 * served by any registry): the class, by name, that a hook method is woven into, and the scope.
 * Kept in class files, where the Lancet build step reads it; nothing reads it at run time.
 */
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import me.ele.lancet.base.Scope;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface TargetClass {
    String value();

    Scope scope() default Scope.SELF;
}
