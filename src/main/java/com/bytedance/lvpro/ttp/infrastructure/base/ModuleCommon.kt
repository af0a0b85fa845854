/*
 * Singleton module whose init stores the Application and app name, then attaches LifecycleManager
 * to that same Application.
 */
package com.bytedance.lvpro.ttp.infrastructure.base

import android.app.Application
import com.bytedance.lvpro.ttp.infrastructure.util.LifecycleManager

/**
 * LvProCommon组建逻辑相关
 *
 */
object ModuleCommon : BaseModule() {
    
    override fun init(context: Application, appName: String) {
        super.init(context, appName)
        LifecycleManager.attachToApplication(context)
    }
}
