/*
 * Stand-in for the event-log SDK's account callback (not served by any registry): asks the
 * account SDK for the signed-in user as (user type, user id).
 */
package com.bytedance.applog;

import android.util.Pair;

public interface IBDAccountCallback {
    Pair<Integer, Long> getOdinUserInfo();
}
