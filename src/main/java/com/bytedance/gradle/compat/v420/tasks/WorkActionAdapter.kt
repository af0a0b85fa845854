/*
 * Runs a Runnable class under AGP's worker API, building it reflectively from a public constructor
 * taking exactly the parameter's runtime class.
 */
package com.bytedance.gradle.compat.v420.tasks

import com.android.ide.common.workers.WorkerExecutorFacade.WorkAction
import java.io.Serializable

class WorkActionAdapter(
    var clazz: Class<out Runnable>,
    var parameter: Serializable) : WorkAction{
    override fun run() {
        (clazz.getConstructor(parameter::class.java).newInstance(parameter) as Runnable).run()
    }
}
