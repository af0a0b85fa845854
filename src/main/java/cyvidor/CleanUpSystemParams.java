package cyvidor;

/**
 * Immutable value holder. Equality and hash depend only on isInitialized.
 */
public final class CleanUpSystemParams {
    public final boolean isInitialized;

    @Override
    public int hashCode() {
        int result = this.isInitialized ? 1 : 0;
        // true hashes to 1 and false to 0, which is consistent with equals on the single flag.
        return result != 0 ? 1 : result;
    }

    @Override
    public String toString() {
        return "CleanUpSystemParams(isInitialized=" + this.isInitialized + ")";
    }

    public final boolean component1() {
        return this.isInitialized;
    }

    public final CleanUpSystemParams copy(boolean z) {
        return new CleanUpSystemParams(z);
    }

    /**
     * Mask bit 0 means z was omitted, so the current value is kept and the copy equals the
     * original.
     */
    public static CleanUpSystemParams copy$default(CleanUpSystemParams cleanUpSystemParams, boolean z, int i, Object obj) {
        if ((i & 1) != 0) {
            z = cleanUpSystemParams.isInitialized;
        }
        return cleanUpSystemParams.copy(z);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CleanUpSystemParams)) {
            return false;
        }
        return this.isInitialized == ((CleanUpSystemParams) obj).isInitialized;
    }

    public CleanUpSystemParams(boolean z) {
        this.isInitialized = z;
    }

    public final boolean isInitialized() {
        return this.isInitialized;
    }
}
