// Stand-in for the host's page-trace service (com.ss.android.ugc.aweme.legoImp.task.pumbaa.pl),
// not published: keeps the names of the last fragments/pages that were shown.
package com.ss.android.ugc.aweme.legoImp.task.pumbaa.pl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

public final class PLService {
    private static final int MAX = 20;
    private static final Deque<String> TRACE = new ArrayDeque<>();
    private static volatile boolean initialized;

    /** Live read-only view of the page trace, oldest first (empty before init). */
    public static final Collection<String> fragmentTrace_2 = Collections.unmodifiableCollection(TRACE);

    private PLService() {
    }

    public static void init() {
        initialized = true;
    }

    /** Records that a page was shown; kept only after init. */
    public static synchronized void onPageShown(String name) {
        if (!initialized) {
            return;
        }
        TRACE.addLast(name);
        while (TRACE.size() > MAX) {
            TRACE.removeFirst();
        }
    }

    /** The page trace, oldest first, or null before init. */
    public static synchronized Collection<String> getFragmentTrace_2() {
        return initialized ? new ArrayList<>(TRACE) : null;
    }
}
