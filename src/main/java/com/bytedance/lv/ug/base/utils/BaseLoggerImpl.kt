/*
 * Module logger whose tags come out as, for example, UgBase_ActivityStackManager.
 */
package com.bytedance.lv.ug.base.utils

object BaseLoggerImpl : BaseLoggerUtils("UgBase")
