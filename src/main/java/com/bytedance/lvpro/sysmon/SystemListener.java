/*
 * Forwards Android screen and shutdown broadcasts to a native handler as integer event codes.
 * start registers an inner receiver on the held context and stop unregisters it. The receiver
 * field doubles as the running flag, so repeated start or stop calls do nothing.
 */
package com.bytedance.lvpro.sysmon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.bytedance.lvpro.jni_bridge.NativeProcedure;
import com.bytedance.lvpro.jni_bridge.NativeProxy;

public class SystemListener {
  /**
   * These codes are the only data passed to OnSystemEvent, so changing a value changes what the
   * native handler receives.
   */
  private static final int EVENT_WAKE_UP = 1;
  private static final int EVENT_SLEEP = 2;
  private static final int EVENT_SHUTDOWN = 3;
  private static final int EVENT_SCREEN_LOCK = 4;
  private static final int EVENT_SCREEN_UNLOCK = 5;

  private Context context;
  private SystemEventReceiver receiver;
  private final ISystemMonitorNative nativeProxy;

  public SystemListener(Context context) {
    this.context = context;
    nativeProxy = NativeProxy.create(ISystemMonitorNative.class);
  }

  public void start() {
    // A non-null receiver means one is already registered, and returning here avoids a second
    // registration.
    if (receiver != null) {
      return;
    }
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    filter.addAction(Intent.ACTION_SHUTDOWN);

    receiver = new SystemEventReceiver();
    context.registerReceiver(receiver, filter);
    Log.d("[SystemListener]", "Started");
  }

  public void stop() {
    if (receiver == null) {
      return;
    }
    try {
      context.unregisterReceiver(receiver);
    } catch (Exception e) {
      // ignore
    }
    // Cleared even if unregistering threw, so a later start can register again.
    receiver = null;
    Log.d("[SystemListener]", "Stopped");
  }

  private class SystemEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // An intent without an action matches no case and is ignored.
      if (action == null) {
        return;
      }
      switch (action) {
        case Intent.ACTION_SCREEN_ON:
          nativeProxy.OnSystemEvent(EVENT_WAKE_UP);
          break;
        case Intent.ACTION_SCREEN_OFF:
          // Screen off sends two events in order, sleep then lock; unlock comes separately from
          // USER_PRESENT rather than from SCREEN_ON.
          nativeProxy.OnSystemEvent(EVENT_SLEEP);
          nativeProxy.OnSystemEvent(EVENT_SCREEN_LOCK);
          break;
        case Intent.ACTION_USER_PRESENT:
          nativeProxy.OnSystemEvent(EVENT_SCREEN_UNLOCK);
          break;
        case Intent.ACTION_SHUTDOWN:
          nativeProxy.OnSystemEvent(EVENT_SHUTDOWN);
          break;
      }
    }
  }

  /**
   * The annotation gives a native procedure name and module for this method; the object created in
   * the constructor implements this interface.
   */
  private interface ISystemMonitorNative {
    @NativeProcedure(name = "nativeOnSystemEventReceived", module = "infra")
    void OnSystemEvent(int event_type);
  }
}
