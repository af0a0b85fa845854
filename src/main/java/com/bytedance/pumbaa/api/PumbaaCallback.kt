/*
 * Groups the optional monitor and network init callbacks, both null by default.
 */
package com.bytedance.pumbaa.api

import com.bytedance.pumbaa.base.IInitCallback

data class PumbaaCallback(
    val monitorCallback: IInitCallback? = null,
    val networkCallback: IInitCallback? = null
)
