/*
 * Starts the web router monitors once its onInitialized callback fires.
 */
package com.bytedance.privacy.sandbox.channel.webrouter

import com.bytedance.privacy.basics.ISdkInitObserver

internal class WebRouterInitObserver : ISdkInitObserver {
    override fun onInitialized() {
        WebRouterManager.initMonitor()
    }
}
