package com.bytedance.helios.apicache

import android.util.Log
import com.bytedance.helios.apicache.store.FeatureRegister
import com.bytedance.helios.statichook.api.ActionInvoker
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result

/**
 * A action invoker for hitting cache.
 */
class CacheActionInvoker : ActionInvoker {
    /**
     * before invoking
     * @param id             the id given by user
     * @param className      the caller class name
     * @param memberName     the callee member name
     * @param thisOrClass    `this` if callee is instance method, or caller Class if the callee is static method.
     * @param parameters     the call parameters
     * @param returnType     the return type of the call
     * @param extraInfo      any extra info
     * @return result for post action
     */
    override fun preInvoke(
            id: Int,
            className: String?,
            memberName: String?,
            thisOrClass: Any?,
            parameters: Array<Any?>?,
            returnType: String?,
            extraInfo: ExtraInfo
    ): Result {
        if (CacheEnv.isDebug) {
            Log.d(CacheEnv.TAG, "api $id before call")
        }
        // If caching is off or no cache is registered for this id, Result(false, null) lets the
        // original call run.
        val cacheProcessor = CacheEnv.getCacheProcessor(id) ?: return Result(false, null)
        val needExecute =
                cacheProcessor.needUpdate(
                        id,
                        className,
                        memberName,
                        thisOrClass,
                        parameters,
                        returnType,
                        extraInfo
                )
        // needUpdate is true when the cache is stale or the filter rejects these parameters. The
        // original call then runs and postInvoke stores its result.
        return if (needExecute) {
            extraInfo.addExtra("api_cached", false)
            Result(false, null)
        } else {
            if (CacheEnv.isDebug) {
                Log.d(CacheEnv.TAG, "api $id return with cached value")
            }
            //just hint.
            extraInfo.addExtra("api_cached", true)
            // The original call is skipped, and whatever the store returns for the key, null
            // included, becomes the call result.
            Result(
                    true,
                    cacheProcessor.onGetCache(
                            id,
                            className,
                            memberName,
                            thisOrClass,
                            parameters,
                            extraInfo
                    )
            )
        }
    }

    /**
     * After invoking.
     *
     * @param id             the id given by user
     * @param className      the caller class name
     * @param memberName     the callee member name
     * @param thisOrClass    `this` if callee is instance method, or caller Class if the callee is static method.
     * @param parameters     the call parameters
     * @param result         the call result, if there is any exception, the result will be the exception, it can be checked by `result instanceof Throwable`
     * @param extraInfo      any extra info
     * @param isOriginalCalled indicates if the original call is executed or the result is returned by some invokers.
     */
    override fun postInvoke(
            id: Int,
            className: String?,
            memberName: String?,
            thisOrClass: Any?,
            parameters: Array<Any?>?,
            result: Any?,
            extraInfo: ExtraInfo,
            isOriginalCalled: Boolean
    ) {
        // The feature register runs before the processor lookup, so it sees every call, even when
        // caching is disabled or no cache is registered for the id.
        CacheEnv.featureRegister?.register(
                id,
                className,
                memberName,
                thisOrClass,
                parameters,
                extraInfo,
                result
        )
        val cacheProcessor = CacheEnv.getCacheProcessor(id) ?: return
        if (CacheEnv.isDebug) {
            Log.d(CacheEnv.TAG, "api $id update cache")
        }
        // isOriginalCalled is passed on so the processor stores only results of real calls, not
        // values this invoker served from the cache.
        cacheProcessor.onUpdateCache(
                id,
                className,
                memberName,
                thisOrClass,
                parameters,
                result,
                extraInfo,
                isOriginalCalled
        )
    }
}
