/*
 * Emits one launch_log event per foreground session of the app. register installs activity
 * lifecycle callbacks that count started activities to tell foreground from background. The first
 * resume in a foreground session calls reportLaunchLog, which reads the deep link and the rule_id,
 * enter_from and app_link values from the activity's intent, builds the event JSON, merges extra
 * native parameters and sends it through UGTracker. When the started count falls to zero,
 * onEnterBackground sends a fallback report if none was sent, resets the per-session flags and
 * strips the entry extras from the top activity's intent. All state is static, so nothing is
 * reported until register runs.
 */
package com.bytedance.lvpro.ug.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.lvpro.ug.providers.UGTracker;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

// launch_log 追踪：在进入前台时采样 deeplink/enter_from，
// 在进入后台前补发（兜底）一次 launch_log，并在每次切后台时重置状态。
// 依赖：UGTracker.onEvent() 可用
public final class LaunchLogLifecycleModule {
    private static final String TAG = "LaunchLogLifecycle";

    /**
     * Guards register so the callbacks are installed at most once, even if register is called
     * again.
     */
    private static final AtomicBoolean sRegistered = new AtomicBoolean(false);

    /**
     * True once the current foreground session has sent launch_log; each report site checks it
     * first, and onEnterBackground clears it.
     */
    private static volatile boolean sHasReportedLaunchLog = false;
    /**
     * Number of completed background transitions; 0 means the first session, which is reported
     * with is_background 0.
     */
    private static volatile int sForegroundIndex = 0;

    /**
     * Count of activities between onActivityStarted and onActivityStopped; going from 0 to 1 marks
     * foreground and returning to 0 marks background.
     */
    private static volatile int sStartedCount = 0;
    private static volatile boolean sIsForeground = false;
    // 只保存“当前最顶层”的 Activity，用于后台兜底补发。
    private static volatile Activity sTopActivity = null;

    private static volatile boolean sNewUserLaunch = false;
    private static volatile boolean sColdLaunch = true;

    private LaunchLogLifecycleModule() {
    }

    /**
     * mainActivity is treated as already started and is reported at once if this session has not
     * reported yet.
     */
    public static void register(Application app, Activity mainActivity, boolean newUserLaunch) {
        if (!sRegistered.compareAndSet(false, true)) {
            return;
        }
        sNewUserLaunch = newUserLaunch;

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                sTopActivity = activity;
                sStartedCount += 1;
                if (sStartedCount == 1) {
                    sIsForeground = true;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sTopActivity = activity;
                if (!sIsForeground) {
                    return;
                }
                if (sHasReportedLaunchLog) {
                    return;
                }
                // isCold is true only in the first session: index 0 gives is_background 0, and
                // index 1 or more gives 1.
                reportLaunchLog(activity, sForegroundIndex == 0, false);
                sHasReportedLaunchLog = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // no-op
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at 0 so an unmatched stop cannot push the count negative and hide the
                // next 0-to-1 foreground transition.
                sStartedCount = Math.max(0, sStartedCount - 1);
                if (sStartedCount == 0) {
                    onEnterBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // no-op
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the reference only if the destroyed activity is still the top one, so a
                // newer top activity is not lost.
                if (sTopActivity == activity) {
                    sTopActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // no-op
            }
        });

        // 兜底：注册时传入的 Activity 可能已错过生命周期回调，
        // 这里确保“本次启动入口”至少上报一次 launch_log。
        sTopActivity = mainActivity;
        // If no start has been counted yet, mainActivity is counted as the one started activity,
        // so the foreground check below passes.
        if (sStartedCount == 0) {
            sStartedCount = 1;
            sIsForeground = true;
        }
        if (sIsForeground && !sHasReportedLaunchLog) {
            reportLaunchLog(mainActivity, sForegroundIndex == 0, false);
            sHasReportedLaunchLog = true;
        }
    }

    /**
     * The report check must come before the flags are reset, because the reset makes
     * sHasReportedLaunchLog false for the next session.
     */
    private static void onEnterBackground() {
        if (!sHasReportedLaunchLog) {
            final Activity top = sTopActivity;
            if (top != null) {
                reportLaunchLog(top, sColdLaunch, true);
            }
        }

        sIsForeground = false;
        // Resetting here lets the next foreground session report again, this time with
        // is_background 1.
        sForegroundIndex += 1;
        sColdLaunch = false;
        sHasReportedLaunchLog = false;

        // 清理少量遗留字段（这些字段可能影响下一次 launch_log）
        final Activity top = sTopActivity;
        // Removing these extras from the last top activity's intent keeps a later resume of that
        // activity from reporting the old entry source.
        if (top != null) {
            final Intent intent = top.getIntent();
            if (intent != null) {
                intent.removeExtra(KEY_ENTER_FROM);
                intent.removeExtra(KEY_DEEP_LINK);
                intent.removeExtra(KEY_DETAIL_ENTER_FROM);
            }
        }
    }

    /**
     * Builds and sends one launch_log event. isCold maps to is_background (true gives 0), and
     * isBackgroundFallback forces launch_method to fallback. Failures while building and sending
     * the JSON are logged and swallowed rather than thrown into the lifecycle callback.
     */
    private static void reportLaunchLog(Activity activity, boolean isCold, boolean isBackgroundFallback) {
        final String activityName = activity.getLocalClassName();
        String deepLink = getDeepLink(activity);
        Uri uri = safeParse(deepLink);

        final String ruleId = safeGetStringExtra(activity.getIntent(), KEY_RULE_ID);
        // Copies the rule_id extra into the deep link only when the URI is hierarchical, has no
        // rule_id query of its own and the extra is non-empty. For example, a link with query x=1
        // and extra rule_id 42 becomes the same link with x=1&rule_id=42, and both deeplink and
        // scheme carry it.
        if (uri != null && uri.isHierarchical() && uri.getQueryParameter(KEY_RULE_ID) == null && ruleId != null && !ruleId.isEmpty()) {
            uri = uri.buildUpon()
                    .appendQueryParameter(KEY_RULE_ID, ruleId)
                    .build();
            deepLink = uri.toString();
        }

        // Precedence: the deep link's enter_from query, then the enter_from extra, then
        // enter_launch.
        String launchMethod = getEnterFrom(activity, uri);
        if (isBackgroundFallback) {
            launchMethod = "fallback";
        }

        // entrance is ApplinkActivity when the app_link extra is true, otherwise DeeplinkActivity
        // for any non-empty deep link, otherwise the activity's local class name.
        final boolean isAppLink = safeGetBooleanExtra(activity.getIntent(), KEY_APP_LINK, false);
        final String entrance;
        if (isAppLink) {
            entrance = "ApplinkActivity";
        } else if (!deepLink.isEmpty()) {
            entrance = "DeeplinkActivity";
        } else {
            entrance = activityName;
        }

        final JSONObject params = new JSONObject();
        try {
            params.put("activity", activityName);
            params.put("anchor_key", getQuery(uri, KEY_ANCHOR_KEY));
            params.put("deeplink", deepLink);
            params.put("diversion_enter_from", getQuery(uri, KEY_DIVERSION_ENTER_FROM));
            params.put("enter_app", getQuery(uri, KEY_ENTER_APP));
            params.put("is_background", isCold ? 0 : 1);
            params.put("is_new", sNewUserLaunch ? 1 : 0);
            params.put("launch_method", launchMethod);
            params.put("launch_method_detail", getQuery(uri, KEY_DETAIL_ENTER_FROM));
            params.put("share_token", getQuery(uri, KEY_SHARE_TOKEN));
            params.put("scheme", uri == null ? "" : uri.toString());
            params.put("entrance", entrance);
            // Merged last so that native extras can add keys but cannot replace the fields set
            // above.
            mergeLaunchLogParameter(params);
            UGTracker.onEvent("launch_log", params);
        } catch (Throwable e) {
            Log.w(TAG, "reportLaunchLog failed", e);
        }

        // 重复上报时输出提示日志（不影响功能）
        if (sHasReportedLaunchLog) {
            Log.w(TAG, "launch_log repeat: " + deepLink);
        }
    }

    /**
     * Reads a JSON object string from UGTracker and copies its entries into params. Empty keys,
     * keys already present and null or JSON null values are skipped. A null, empty or unparsable
     * string adds nothing, because parsing happens before any put.
     */
    private static void mergeLaunchLogParameter(JSONObject params) {
        if (params == null) {
            return;
        }
        // 合并 native 侧提供的 launch_log 附加参数，不覆盖已有字段。
        final String json = UGTracker.getLaunchLogParameter();
        if (json == null || json.isEmpty()) {
            return;
        }
        try {
            final JSONObject patch = new JSONObject(json);
            final Iterator<String> keys = patch.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                if (key == null || key.isEmpty()) {
                    continue;
                }
                if (params.has(key)) {
                    continue;
                }
                final Object value = patch.opt(key);
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                params.put(key, value);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Intent data wins over the deep_link extra. Returns an empty string when neither exists or
     * the intent is null, so callers can test it with isEmpty.
     */
    private static String getDeepLink(Activity activity) {
        final Intent intent = activity.getIntent();
        if (intent == null) return "";
        final Uri data = intent.getData();
        if (data != null) {
            return data.toString();
        }
        final String extraDeepLink = safeGetStringExtra(intent, KEY_DEEP_LINK);
        return extraDeepLink == null ? "" : extraDeepLink;
    }

    private static String getEnterFrom(Activity activity, Uri uri) {
        final String fromDeepLink = getQuery(uri, KEY_ENTER_FROM);
        if (!fromDeepLink.isEmpty()) {
            return fromDeepLink;
        }
        final String fromExtra = safeGetStringExtra(activity.getIntent(), KEY_ENTER_FROM);
        if (fromExtra != null && !fromExtra.isEmpty()) {
            return fromExtra;
        }
        return "enter_launch";
    }

    private static Uri safeParse(String deepLink) {
        if (deepLink == null || deepLink.isEmpty()) {
            return null;
        }
        try {
            return Uri.parse(deepLink);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns an empty string instead of null for a missing URI or key, or when query access
     * throws (as it does for an opaque URI), so the JSON fields are never null.
     */
    private static String getQuery(Uri uri, String key) {
        if (uri == null) return "";
        try {
            final String value = uri.getQueryParameter(key);
            return value == null ? "" : value;
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String safeGetStringExtra(Intent intent, String key) {
        if (intent == null) return null;
        try {
            return intent.getStringExtra(key);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean safeGetBooleanExtra(Intent intent, String key, boolean defaultValue) {
        if (intent == null) return defaultValue;
        try {
            return intent.getBooleanExtra(key, defaultValue);
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    private static final String KEY_ANCHOR_KEY = "anchor_key";
    private static final String KEY_APP_LINK = "app_link";
    private static final String KEY_DEEP_LINK = "deep_link";
    private static final String KEY_DETAIL_ENTER_FROM = "detail_enter_from";
    private static final String KEY_DIVERSION_ENTER_FROM = "diversion_enter_from";
    private static final String KEY_ENTER_APP = "enter_app";
    private static final String KEY_ENTER_FROM = "enter_from";
    private static final String KEY_RULE_ID = "rule_id";
    private static final String KEY_SHARE_TOKEN = "share_token";
}
