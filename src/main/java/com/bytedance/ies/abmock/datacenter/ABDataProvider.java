/*
 * Implements ABValueProvider by erasing a key from ConfigCenterRepo only when the repo contains
 * that key.
 */
package com.bytedance.ies.abmock.datacenter;

import com.bytedance.ies.abmock.datacenter.storage.ConfigCenterRepo;

public class ABDataProvider implements ABValueProvider {

    @Override
    public void erase(String key) {
        if (ConfigCenterRepo.INSTANCE.contains(key)) {
            ConfigCenterRepo.INSTANCE.erase(key);
        }
    }

}
