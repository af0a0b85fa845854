/*
 * Keys for validation details: bundle path, failure reason and validation strategy.
 */
package cyvidor;

public final class ValidationKeys {
    public static final String BUNDLE_PATH = "bundlePath";
    public static final String FAILURE_REASON = "failureReason";
    public static final String VALIDATION_STRATEGY = "validationStrategy";
}
