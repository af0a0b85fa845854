/*
 * Stand-in for Lancet's Scope (me.ele.lancet.base, me.ele:lancet-base is not served by any
 * registry): which classes a @TargetClass hook applies to. SELF is the named class only, ALL_SELF
 * the named class and every class that extends it.
 */
package me.ele.lancet.base;

public enum Scope {
    SELF,
    ALL_SELF
}
