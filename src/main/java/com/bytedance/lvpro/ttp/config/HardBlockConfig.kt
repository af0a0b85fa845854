/*
 * Empty class kept by @Keep, with no fields or behavior.
 */
package com.bytedance.lvpro.ttp.config

import androidx.annotation.Keep

@Keep
class HardBlockConfig
