/*
 * Immutable holder for one initialization flag, with Kotlin data-class style equality, hashing,
 * copying and printing; two instances are equal exactly when their flags match.
 */
package cyvidor;

public final class CleanUpSystemParams {
    public final boolean isInitialized;

    @Override
    public int hashCode() {
        // The hash is 1 for true and 0 for false, so equal instances always hash the same.
        int result = this.isInitialized ? 1 : 0;
        return result != 0 ? 1 : result;
    }

    @Override
    public String toString() {
        return "CleanUpSystemParams(isInitialized=" + this.isInitialized + ")";
    }

    public final boolean component1() {
        return this.isInitialized;
    }

    /**
     * Always builds a new instance, even when the flag is unchanged.
     */
    public final CleanUpSystemParams copy(boolean isInitialized) {
        return new CleanUpSystemParams(isInitialized);
    }

    /**
     * Mask bit 0 means isInitialized was omitted, so the current value is kept and the copy
     * equals the original.
     */
    public static CleanUpSystemParams copy$default(CleanUpSystemParams cleanUpSystemParams, boolean isInitialized, int mask, Object obj) {
        if ((mask & 1) != 0) {
            isInitialized = cleanUpSystemParams.isInitialized;
        }
        return cleanUpSystemParams.copy(isInitialized);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CleanUpSystemParams)) {
            return false;
        }
        // Only the flag is compared, and the class is final, so no subclass can add state that
        // this check would miss.
        return this.isInitialized == ((CleanUpSystemParams) obj).isInitialized;
    }

    public CleanUpSystemParams(boolean isInitialized) {
        this.isInitialized = isInitialized;
    }

    public final boolean isInitialized() {
        return this.isInitialized;
    }
}
