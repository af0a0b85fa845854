package com.bytedance.privacy.sandbox.api.report

/**
 * 组件事件的触发阶段
 */
enum class EventSceneEnum {
  /**
   * Declaration order fixes each ordinal, so inserting or reordering entries shifts the ordinals
   * that follow.
   */
  SANDBOX_ACTIVE,//全局初始化事件
  SANDBOX_SYSTEM_API_INTERCEPT,//系统API拦截事件
  AG_NETWORK_INTERCEPT,//AG网络监测事件
  AG_NETWORK_BLOCK,//AG网络阻断事件
  THIRD_PARTY_NETWORK_INTERCEPT,//第三方网络监测事件
  THIRD_PARTY_NETWORK_BLOCK,//第三方网络阻断事件
  SANDBOX_THIRD_PARTY_SDK_API_INTERCEPT,//沙盒第三方api拦截事件
  WEB_ROUTER_MONITOR,//web路由监测事件
  SANDBOX_APP2APP_INTERCEPT,//app to app监测事件
}
