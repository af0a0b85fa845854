/*
 * Stand-in for Lancet's @Proxy (me.ele.lancet.base.annotations, me.ele:lancet-base is not served by
 * any registry): the method whose call sites the Lancet build step routes through the hook. Kept in
 * class files for the build step; nothing reads it at run time.
 */
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Proxy {
    String value();
}
