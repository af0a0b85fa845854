/*
 * Forwards each report event unchanged to ReportManagerWrapper.onEvent.
 */
package com.bytedance.lvpro.ttp

import com.bytedance.privacy.basics.IReportInject

class ReportInject : IReportInject {
    override fun onEvent(eventName: String, argument: HashMap<String, Any?>?) {
        ReportManagerWrapper.onEvent(eventName, argument)
    }
}
