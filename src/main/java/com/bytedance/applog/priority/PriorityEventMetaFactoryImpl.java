/*
 * Builds the metadata fields of a priority event from one AppLogInstance: monitor id, stained
 * value, event index, network type, user and A/B SDK version. user() prefers the account
 * callback's odin info and falls back to the session's server response. abSdkVersion builds a
 * fresh user on each call and looks up the version by that user's id.
 */
package com.bytedance.applog.priority;

import android.util.Pair;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.applog.IBDAccountCallback;
import com.bytedance.applog.engine.Session;
import com.bytedance.applog.monitor.MonitorUtils;
import com.bytedance.applog.monitor.v3.MonitorV3Utils;
import com.bytedance.common.utility.NetworkUtils;

/**
 * PriorityEventMetaFactory的实现，需要能构造一条EventMeta需要的内容
 */
public class PriorityEventMetaFactoryImpl implements PriorityEventMetaFactory {

  private final AppLogInstance appLogInstance;

  public PriorityEventMetaFactoryImpl(AppLogInstance appLogInstance) {
    this.appLogInstance = appLogInstance;
  }

  @Override
  public long eventId() {
    return MonitorV3Utils.getNewMonitorId();
  }

  @Override
  public int sentryStainedValue(String sdkAppId) {
    return MonitorUtils.getStainedValue(appLogInstance.getMonitorHelper(), sdkAppId);
  }

  @Override
  public long eventIndex() {
    return appLogInstance.getNextEventIndex();
  }

  @Override
  public int nt() {
    return NetworkUtils.getNetworkTypeFast(appLogInstance.getContext()).getValue();
  }

  @Override
  public PriorityUser user() {
    // Defaults: not logged in, not authorized, type 0, long ssid 0, user id taken from the
    // instance. With no callback these are what is returned.
    int isLogin = 0, isAuthorized = 0;
    int userType = 0;
    long long_user_id = appLogInstance.getUserIdLong(),
        long_ssid = 0L;
    String ssid = appLogInstance.getUserUniqueID();

    final IBDAccountCallback bdAccountCallback = appLogInstance.getBDAccountCallback();
    if (bdAccountCallback != null) {
      // 获取odin用户信息
      final Pair<Integer, Long> pair = bdAccountCallback.getOdinUserInfo();
      // A positive odin id marks the user logged in and authorized. For example, pair (2, 12345)
      // gives type 2, and user id and long ssid both 12345.
      if (pair.second > 0) {
        isLogin = isAuthorized = 1;
        userType = pair.first;
        long_user_id = long_ssid = pair.second;
      } else {
        // 获取服务端返回的用户信息
        Session session = appLogInstance.getSession();
        // Used only when the odin id is zero or less. The user id keeps the instance value, while
        // the flags, type and long ssid come from the session.
        if (session != null && session.isNotLoginFromResponse()) {
          isLogin = session.sUserIsLoginFromResp;
          isAuthorized = session.sUserIsAuthFromResp;
          userType = session.sUserTypeFromResp;
          long_ssid = session.sUidFromResp;
        }
      }
    }
    return new PriorityUser(ssid, long_user_id, isLogin, isAuthorized, userType, long_ssid);
  }

  @Override
  public String abSdkVersion() {
    final PriorityUser curUser = user();
    // A user id of zero or less yields null instead of a lookup.
    if (curUser == null || curUser.getUserId() <= 0) {
      return null;
    }
    // The id is passed as its decimal string.
    return appLogInstance.getAbSdkVersion(String.valueOf(curUser.getUserId()));
  }
}
