/*
 * Parameter names for outgoing requests, covering client identity, app and OS versions, activation
 * state, request type and extra info. CLIENT_ID and CLIENT_IDENTIFIER hold different text, so they
 * are separate keys and not interchangeable.
 */
package cyvidor;

public final class RequestParamKeys {
    public static final String ACTIVATION_STATE = "activationState";
    public static final String APP_VERSION = "appVersion";
    public static final String CLIENT_ID = "clientId";
    public static final String CLIENT_IDENTIFIER = "clientIdentifier";
    public static final String DATA_FLOW_ID = "dataFlowId";
    public static final String EXTRA_INFO = "extraInfo";
    public static final String ORBU_CODE_API_LEVEL = "orbuCodeApiLevel";
    public static final String OS_NAME = "osName";
    public static final String OS_VERSION = "osVersion";
    public static final String REQUEST_TYPE = "requestType";
    public static final String TTP_VERSION = "ttpVersion";
}
