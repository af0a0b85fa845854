/*
 * Stand-in for Lancet's Origin (me.ele.lancet.base, me.ele:lancet-base is not served by any
 * registry). In a hook method, Origin.call()/callVoid() stand for the body of the method the hook
 * is woven into; the Lancet build step replaces them. This build has no weaving step, so outside a
 * woven method there is no original body to run and both calls say so.
 */
package me.ele.lancet.base;

public final class Origin {
    private Origin() {
    }

    public static Object call() {
        throw new UnsupportedOperationException("Origin.call() is only meaningful once woven by Lancet");
    }

    public static void callVoid() {
        throw new UnsupportedOperationException("Origin.callVoid() is only meaningful once woven by Lancet");
    }
}
