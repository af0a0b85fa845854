/*
 * Keeps one process-wide SdkComponentImpl in a static field: getComponent creates it on first use
 * and returns that same instance afterwards, while clearComponent drops it so the next
 * getComponent call builds a fresh one.
 */
package cyvidor;

public final class ComponentHolder {

    public static final ComponentHolder INSTANCE = new ComponentHolder();

    public static SdkComponentImpl component;

    public final SdkComponent getComponent() {
        SdkComponentImpl sdkComponentImpl = component;
        if (sdkComponentImpl == null) {
            sdkComponentImpl = new SdkComponentImpl();
            component = sdkComponentImpl;
        }
        return sdkComponentImpl;
    }

    public final void clearComponent() {
        component = null;
    }
}
