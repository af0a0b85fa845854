/*
 * Backs SettingsService with the ABMock settings and AB managers, casting each looked-up value to
 * the caller's type and returning defaultValue whenever the manager yields null.
 */
package com.bytedance.pumbaa.common.impl.settings

import com.bytedance.ies.abmock.ABManager
import com.bytedance.ies.abmock.SettingsManager
import com.bytedance.pumbaa.common.interfaces.SettingsService
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

@ServiceImpl(service = [SettingsService::class])
class ABMockSettingsService : SettingsService {
    @Suppress("UNCHECKED_CAST")
    override fun <T> getValue(key: String?, tClass: Class<*>, defaultValue: T): T {
        return (SettingsManager.getInstance().getValueSafely(key, tClass, defaultValue) as T?) ?: defaultValue
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getABValue(key: String?, tClass: Class<*>, defaultValue: T): T {
        // Only tClass is passed to the AB manager here; key plays no part in the lookup.
        return (ABManager.getInstance().getValueSafely(tClass) as T?) ?: defaultValue
    }
}
