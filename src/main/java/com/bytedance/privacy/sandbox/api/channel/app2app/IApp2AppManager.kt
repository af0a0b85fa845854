/*
 * Extends the IChannelInit contract with a single no-argument get().
 */
package com.bytedance.privacy.sandbox.api.channel.app2app

import com.bytedance.privacy.sandbox.api.channel.IChannelInit

interface IApp2AppManager : IChannelInit {
    fun get()
}
