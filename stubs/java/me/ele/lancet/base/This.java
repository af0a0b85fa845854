/*
 * Stand-in for Lancet's This (me.ele.lancet.base, me.ele:lancet-base is not served by any
 * registry). In a hook method, This.get() stands for the instance the hook is woven into; the
 * Lancet build step replaces it. This build has no weaving step, so outside a woven method there is
 * no such instance and the call says so.
 */
package me.ele.lancet.base;

public final class This {
    private This() {
    }

    public static Object get() {
        throw new UnsupportedOperationException("This.get() is only meaningful once woven by Lancet");
    }
}
