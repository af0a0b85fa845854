/*
 * Base for modules that store the Application and app name through init; each property throws if
 * read before init or assigned a second time.
 */
package com.bytedance.lvpro.ttp.infrastructure.base

import android.app.Application
import com.bytedance.lvpro.ttp.infrastructure.delegate.Delegate

/**
 * 组件基类
 *
 */
open class BaseModule {
    var application : Application by Delegate.notNullSingleValue()

    /**
     * app名称
     */
    var appName: String by Delegate.notNullSingleValue()

    open fun init(context: Application, appName: String) {
        application = context
        this.appName = appName
    }
}
