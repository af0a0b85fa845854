package com.bytedance.pumbaa.core.event.decision

// 上报隐私事件
const val ACTION_REPORT = "report"

// 加入隐私事件滑动窗口并聚合上报
const val ACTION_AGGREGATED_REPORT = "aggregated_report"

// 加入隐私事件滑动窗口，不立即上报
const val ACTION_STASH = "stash"
