/*
 * Lowercase result strings for approve, reject and an invalid dataflow id, plus a return-code key.
 */
package cyvidor;

public final class DataflowResultCodes {

    public static final String approve = "approve";

    public static final String invalidDataflowId = "invaliddataflowid";

    public static final String reject = "reject";

    public static final String returnCode = "returncode";
}
