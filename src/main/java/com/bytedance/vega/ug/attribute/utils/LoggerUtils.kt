package com.bytedance.vega.ug.attribute.utils

import com.bytedance.lv.ug.base.utils.BaseLoggerUtils

/**
 * Logger object for this module that passes "AttributeAbility" to BaseLoggerUtils.
 */
internal object LoggerUtils : BaseLoggerUtils("AttributeAbility")
