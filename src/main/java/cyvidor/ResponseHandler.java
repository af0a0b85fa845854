/*
 * Defines the request-validation contract: an implementation can be switched on or off, checks a
 * request context and payload, and turns a thrown error into an OrbuResult, each optionally
 * writing to a DebugLog. Nested types carry a two-byte major/minor version value, the default API
 * level reached through the Companion field, and static bridges that call validateRequest or
 * handleException with omitted arguments replaced by null.
 */
package cyvidor;

import ttp.orbu.sdk.requestvalidator.OrbuResult;

public interface ResponseHandler {

    /**
     * Shared companion object whose getter exposes the default API level.
     */
    ApiLevelDefaults Companion = ApiLevelDefaults.INSTANCE;

    /**
     * Immutable major/minor byte pair compared by value; toString prints it under the name
     * Version.
     */
    public static final class Version2 {

        public final byte major;

        public final byte minor;

        public final byte getMajorVersion() {
            return major;
        }

        public final byte getMinorVersion() {
            return minor;
        }

        public Version2(byte major, byte minor) {
            this.major = major;
            this.minor = minor;
        }

        /**
         * component1 and component2 return major and minor in that order, so the pair can be
         * unpacked positionally.
         */
        public final byte component1() {
            return major;
        }

        public final byte component2() {
            return minor;
        }

        public final Version2 copy(byte major, byte minor) {
            return new Version2(major, minor);
        }

        /**
         * Mask bit 1 keeps the current major and bit 2 keeps the current minor; e.g. mask 2 with
         * major=3 gives (3, old minor).
         */
        public static Version2 copy$default(Version2 version2, byte major, byte minor, int mask, Object obj) {
            if ((mask & 1) != 0) {
                major = version2.major;
            }
            if ((mask & 2) != 0) {
                minor = version2.minor;
            }
            return version2.copy(major, minor);
        }

        public String toString() {
            return "Version(major=" + major + ", minor=" + minor + ")";
        }

        /**
         * Combines both bytes as major*31 + minor; e.g. major=1, minor=2 gives 33, and equal pairs
         * always hash alike.
         */
        public int hashCode() {
            return (Byte.hashCode(major) * 31) + Byte.hashCode(minor);
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // instanceof also rejects null, so equals(null) returns false.
            if (!(obj instanceof Version2)) {
                return false;
            }
            Version2 version2 = (Version2) obj;
            return major == version2.major && minor == version2.minor;
        }
    }

    /**
     * Maps a thrown error to a result; debugLog may arrive as null when called through the bridge.
     */
    OrbuResult handleException(Throwable error, DebugLog debugLog);

    void setEnabled(boolean enabled);

    /**
     * debugLog is the third argument here, which is why the bridge tests mask bit 4 rather than
     * bit 2.
     */
    OrbuResult validateRequest(RequestContext2 requestContext2, RequestPayload requestPayload, DebugLog debugLog);

    boolean isEnabled();

    public static final class ApiLevelDefaults {

        public static final ApiLevelDefaults INSTANCE = new ApiLevelDefaults();

        /**
         * Fixed default API level, Api2.
         */
        public static final ApiLevel defaultApiLevel = ApiLevel.Api2;

        public final ApiLevel getDefaultApiLevel() {
            return defaultApiLevel;
        }
    }

    public static final class ValidatorHandler {
        /**
         * Default-argument bridge. Mask bit 2 marks debugLog as omitted, so it becomes null. A
         * non-null superCallMarker always throws.
         */
        public static OrbuResult handleException(ResponseHandler responseHandler, Throwable error, DebugLog debugLog, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: handleException");
            }
            if ((mask & 2) != 0) {
                debugLog = null;
            }
            return responseHandler.handleException(error, debugLog);
        }

        /**
         * Bridge for validateRequest: mask bit 4 marks debugLog as omitted so it becomes null,
         * requestContext2 and requestPayload pass through unchanged, and a non-null
         * superCallMarker throws.
         */
        public static OrbuResult validateRequest(ResponseHandler responseHandler, RequestContext2 requestContext2, RequestPayload requestPayload, DebugLog debugLog, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: validateRequest");
            }
            if ((mask & 4) != 0) {
                debugLog = null;
            }
            return responseHandler.validateRequest(requestContext2, requestPayload, debugLog);
        }
    }
}
