/*
 * Exposes DispatchManager's US TTP flag through the IDispatchInject interface by direct
 * delegation.
 */
package com.bytedance.lvpro.ttp

import com.bytedance.privacy.basics.IDispatchInject
import com.bytedance.privacy.dispatch.DispatchManager

class DispatchInject : IDispatchInject{

    override fun isUSTTP(): Boolean {
        return DispatchManager.isUSTTP()
    }
}
