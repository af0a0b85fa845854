/*
 * Reads the host's application context and identifiers from PumbaaManager.config on each call.
 * appId is converted with toString, while the other values are passed through unchanged.
 */
package com.bytedance.privacy.pumbaa.adapter.config.internal

import android.content.Context

import com.bytedance.privacy.pumbaa.adapter.PumbaaManager

class DeviceConfig {
    fun getApplicationContext(): Context {
        return PumbaaManager.config.application
    }

    fun getAid(): String {
        return PumbaaManager.config.appId.toString()
    }

    /**
     * May be null. PumbaaEngine substitutes "0" when it is.
     */
    fun getServerDeviceID(): String? {
        return PumbaaManager.config.deviceId()
    }

    fun getChannel(): String? {
        return PumbaaManager.config.channel
    }

    fun getAppUpdateVersion(): String? {
        return PumbaaManager.config.appVersion
    }

}
