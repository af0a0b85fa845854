/*
 * Declares one compile-time string constant, TAG, for use across this package.
 */
package com.bytedance.lvpro.ttp.settings

object Constants {
    const val TAG = "yxcore-yxsettings-"
}
