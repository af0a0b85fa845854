/*
 * Exposes UGPrivacyManager to the SDK, delegating both the acceptance state and the accept
 * callbacks to it unchanged.
 */
package com.bytedance.lvpro.ug.providers;

import com.bytedance.lv.ug.base.IPrivacyContractHandler;

public final class UGPrivacyContractHandler implements IPrivacyContractHandler {
    @Override
    public boolean isAccepted() {
        return UGPrivacyManager.isAccepted();
    }

    @Override
    public void addOnUserAccept(Runnable runnable) {
        UGPrivacyManager.addOnUserAccept(runnable);
    }
}
