package com.bytedance.privacy.region.api;

/**
 * The host's local region sources. Declared in Java so that the SDK reads them as properties
 * (carrierRegion, mccMnc, sysRegion, appRegion) while the host overrides the getters.
 */
public interface IRegionProvider {
    String getCarrierRegion();

    String getMccMnc();

    String getSysRegion();

    String getAppRegion();
}
