/*
 * Names of response fields: client identifier, return code and reason code.
 */
package cyvidor;

public final class ResponseFieldNames {
    public static final String CLIENT_IDENTIFIER = "clientIdentifier";
    public static final String REASON_CODE = "reasonCode";
    public static final String RETURN_CODE = "returnCode";
}
