/*
 * Collects the string keys used for report fields, plus VALUE_PNS_NULL, which is a field value
 * rather than a key. Each string is a const val, so it is inlined into callers at compile time,
 * and changing one requires recompiling the code that uses it.
 */
package com.bytedance.pumbaa.common.business.utils

object GlobalConstants {

  // 公用字段
  const val FIELD_PUMBAA_APP_VERSION = "pumbaa_app_version"

  // pumbaa版本号
  const val FIELD_PUMBAA_VERSION_CODE = "pumbaa_version_code"

  // 上报时的sdk版本
  const val FIELD_SDK_VERSION = "sdk_version"

  // 设备标识
  const val FIELD_DFID = "dfid"

  const val FIELD_TRANSITION_DFID = "transition_dfid"

  const val FIELD_NXET_INFO = "nxet_info"

  const val FIELD_FUNCTION_SIG_NAME = "function_sig_name"

  // pl page stack
  const val FIELD_PL_PAGE_STACK = "pl_page_stack"

  //  pl button stack
  const val FIELD_PL_BTM_STACK = "pl_btm_stack"

  const val FIELD_REPORT_REASON = "report_reason"

  // 当前是否app初始化之前
  const val FIELD_IS_BEFORE_INIT = "is_before_init"

  const val FIELD_PRIORITY_REGION = "priority_region"

  // 商店地区
  const val FIELD_STORE_REGION = "store_region"

  // 后台调用
  const val FIELD_BACKGROUND_STATUS = "background_status"

  //  事件source
  const val FIELD_EVENT_SOURCE = "event_source"

  //  事件type
  const val FIELD_EVENT_TYPE = "event_type"

  const val FIELD_RELEASE_BUILD = "release_build"


  const val FIELD_REPORT_SAMPLE = "report_sample"

  //pns特殊处理，进程为null表示pns
  const val VALUE_PNS_NULL = "pns-null"
}
