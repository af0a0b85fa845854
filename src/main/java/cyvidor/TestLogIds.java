/*
 * Two fixed log-id strings, one named for tests.
 */
package cyvidor;

public final class TestLogIds {

    public static final String logId1 = "logId1";

    public static final String testLogId = "testLogId1";
}
