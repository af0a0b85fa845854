/*
 * Runs a foreground service that keeps the device awake for a task. The static start method sends
 * an intent carrying a task identifier. onCreate makes sure the low-importance notification
 * channel exists, then takes a partial CPU wake lock and a high-performance Wi-Fi lock.
 * onStartCommand posts an ongoing notification and enters the foreground. The static stop method
 * asks the system to stop the service, and onDestroy then releases both locks and removes the
 * notification. The lock fields are only filled while null and are reset to null on release, so
 * the locks are created at most once per service lifetime.
 */
package com.bytedance.lvpro.keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.bytedance.lvpro.LVActivity;

public class AppKeepAliveService extends Service {

    private static final String TAG = "AppKeepAliveService";
    private static final int NOTIFICATION_ID = 19265;
    /**
     * ensureNotificationChannel returns early when a channel with this id already exists, so
     * changing the name, importance or visibility below has no effect on a device where the
     * channel was created before.
     */
    private static final String CHANNEL_ID = "capcut_pc_keep_alive";
    private static final String EXTRA_TASK_IDENTIFIER = "extra_task_identifier";

    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ensureNotificationChannel();
        acquireWakeLocks();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null here, in which case the task identifier is null.
        String taskIdentifier = intent != null ? intent.getStringExtra(EXTRA_TASK_IDENTIFIER) : null;
        Notification notification = buildNotification(taskIdentifier);
        // A service started through startForegroundService must enter the foreground promptly, or
        // the platform stops the app, so this runs on every start command.
        startForeground(NOTIFICATION_ID, notification);
        // If the process is killed, the service is restarted and handed the last intent again, so
        // the task identifier is delivered again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Each lock is released in its own try block, so a failure on the Wi-Fi lock still lets
        // the CPU wake lock be released.
        releaseWakeLocks();
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    private void ensureNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
        if (channel != null) {
            return;
        }
        channel = new NotificationChannel(
                CHANNEL_ID,
                "keep_alive",
                NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
    }

    private Notification buildNotification(String taskIdentifier) {
        Context context = this;
        Intent launchIntent = new Intent(context, LVActivity.class);
        // Tapping the notification brings an existing LVActivity to the front and reuses it
        // instead of stacking a new copy.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Recent Android versions require a PendingIntent to state its mutability;
        // FLAG_UPDATE_CURRENT makes a later build reuse this PendingIntent and replace its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                0,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String appLabel = getApplicationInfo().loadLabel(getPackageManager()).toString();

        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
        builder.setContentTitle(appLabel)
                .setContentText("")
                .setTicker(appLabel)
                .setSmallIcon(resolveNotificationIcon())
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setShowWhen(false)
                .setVisibility(Notification.VISIBILITY_PRIVATE);
        // Priority only matters before notification channels existed; on newer systems the
        // channel's low importance decides.
        builder.setPriority(Notification.PRIORITY_LOW);
        return builder.build();
    }

    private int resolveNotificationIcon() {
        // The application icon id is 0 when the app declares none; the platform sync icon is used
        // then, so the notification always has a valid small icon.
        int icon = getApplicationInfo().icon;
        if (icon == 0) {
            icon = android.R.drawable.stat_notify_sync;
        }
        return icon;
    }

    private void acquireWakeLocks() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // The null check keeps a second call from creating and acquiring another lock.
            if (powerManager != null && wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":cpu");
                // Without reference counting, one release drops the lock no matter how many times
                // it was acquired.
                wakeLock.setReferenceCounted(false);
                // Acquired with no timeout, so the CPU stays awake until releaseWakeLocks runs in
                // onDestroy.
                wakeLock.acquire();
            }
        } catch (Exception e) {
            Log.w(TAG, "acquire cpu wakelock failed", e);
        }

        try {
            // Taken from the application context rather than from the service context.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiLock == null) {
                // High-performance mode keeps the Wi-Fi radio at full power while the lock is
                // held.
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG + ":wifi");
                wifiLock.setReferenceCounted(false);
                wifiLock.acquire();
            }
        } catch (Exception e) {
            Log.w(TAG, "acquire wifi lock failed", e);
        }
    }

    private void releaseWakeLocks() {
        try {
            // Only a held lock is released; the finally block clears the field either way, so the
            // next acquireWakeLocks builds a fresh lock.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
            Log.w(TAG, "release wifi lock failed", e);
        } finally {
            wifiLock = null;
        }

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Log.w(TAG, "release cpu wakelock failed", e);
        } finally {
            wakeLock = null;
        }
    }

    /**
     * Returns false for a null context or when the platform rejects the start; true only means the
     * start request was accepted.
     */
    public static boolean start(Context context, String taskIdentifier) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(context, AppKeepAliveService.class);
        intent.putExtra(EXTRA_TASK_IDENTIFIER, taskIdentifier);
        try {
            context.startForegroundService(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "start foreground service failed", e);
            return false;
        }
    }

    /**
     * A null context is ignored. The service's onDestroy releases the locks and removes the
     * notification.
     */
    public static void stop(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.stopService(new Intent(context, AppKeepAliveService.class));
        } catch (Exception e) {
            Log.e(TAG, "stop foreground service failed", e);
        }
    }
}
