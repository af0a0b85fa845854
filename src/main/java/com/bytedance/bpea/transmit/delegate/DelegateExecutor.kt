/*
 * Wraps every non-null command with DelegateRunnable.delegateIfNeed before handing it to the
 * wrapped Executor, so tasks carry the submitter's trace context.
 */
package com.bytedance.bpea.transmit.delegate

import java.util.concurrent.Executor

class DelegateExecutor internal constructor(private val executor: Executor) : Executor {

    override fun execute(command: Runnable?) {
        if (command != null) {
            executor.execute(DelegateRunnable.delegateIfNeed(command))
        } else {
            executor.execute(command)
        }
    }
}
