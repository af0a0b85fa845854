/*
 * Supplies the four region values requested through IRegionProvider. Each value is read fresh from
 * PhoneInfoManager on every call and logged under Region_LOG- before being returned unchanged. The
 * carrier, MCC/MNC and app region lookups use the stored Application, while the system region is
 * read without it.
 */
package com.bytedance.lvpro.ttp

import android.app.Application

import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.lvpro.ttp.helper.PhoneInfoManager
import com.bytedance.privacy.region.api.IRegionProvider

class RegionProvider(val application: Application) : IRegionProvider {
    override fun getCarrierRegion(): String {
        val carrierRegion = PhoneInfoManager.getSimCountry(application)
        ByteInfoLogger.d("Region_LOG-", "RegionProvider getCarrierRegion carrierRegion = $carrierRegion")
        return carrierRegion
    }

    override fun getMccMnc(): String {
        val mccMnc = PhoneInfoManager.getMccMnc(application)
        ByteInfoLogger.d("Region_LOG-", "RegionProvider getMccMnc mccMnc = $mccMnc")
        return mccMnc
    }

    override fun getSysRegion(): String {
        val sysRegion = PhoneInfoManager.getSysRegion()
        ByteInfoLogger.d("Region_LOG-", "RegionProvider getSysRegion sysRegion = $sysRegion")
        return sysRegion
    }

    override fun getAppRegion(): String {
        val appRegion = PhoneInfoManager.getAppRegion(application)
        ByteInfoLogger.d("Region_LOG-", "RegionProvider getAppRegion appRegion = $appRegion")
        return appRegion
    }
}
