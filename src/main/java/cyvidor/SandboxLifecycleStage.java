/*
 * Sandbox lifecycle stages, each with a fixed numeric code from 1 to 4 in declaration order.
 */
package cyvidor;

public enum SandboxLifecycleStage {
    SandboxPreActivate(1),
    SandboxActivate(2),
    SandboxDeactivate(3),
    OrbuCodeDataLoad(4);
    
    public final int code;

    /**
     * Returns a fresh array on every call, so callers may modify it freely.
     */
    public static final SandboxLifecycleStage[] allStages() {
        return new SandboxLifecycleStage[]{SandboxPreActivate, SandboxActivate, SandboxDeactivate, OrbuCodeDataLoad};
    }

    private SandboxLifecycleStage(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
