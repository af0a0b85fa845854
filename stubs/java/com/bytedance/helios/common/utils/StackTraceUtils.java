// Stand-in for the Helios SDK's StackTraceUtils (com.bytedance.helios.common.utils), not
// published: stack traces as text.
package com.bytedance.helios.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public final class StackTraceUtils {
    private StackTraceUtils() {
    }

    public static String getStack(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The stack text of throwable headed by the message (e.g. the URL that was being requested). */
    public static String getStack(Throwable throwable, String message, String threadName) {
        StringBuilder sb = new StringBuilder();
        if (threadName != null) {
            sb.append("thread: ").append(threadName).append('\n');
        }
        if (message != null) {
            sb.append(message).append('\n');
        }
        return sb.append(getStack(throwable)).toString();
    }

    /** The stacks of several threads (e.g. caller and callee of a task), joined in order. */
    public static String getMultiStack(List<? extends Throwable> throwables) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < throwables.size(); i++) {
            if (i > 0) {
                sb.append("--- cross thread ---\n");
            }
            sb.append(getStack(throwables.get(i)));
        }
        return sb.toString();
    }
}
