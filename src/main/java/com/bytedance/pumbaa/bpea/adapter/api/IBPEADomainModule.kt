/*
 * Contract for a named domain module that takes a JSON config and the Application at init and
 * handles config updates.
 */
package com.bytedance.pumbaa.bpea.adapter.api

import android.app.Application
import com.google.gson.JsonObject

interface IBPEADomainModule {
    /* BPEA module name */
    fun moduleName(): String

    fun init(config: JsonObject, application: Application)

    fun onConfigUpdate(config: JsonObject)
}
