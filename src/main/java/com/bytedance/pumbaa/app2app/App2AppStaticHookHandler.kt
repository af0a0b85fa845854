/*
 * Inspects framework calls reached through static hook points and records data that crosses app
 * boundaries, blocking only activity launches. preInvoke runs before the hooked call: it checks
 * the global switch, marks the thread as busy, then picks handlers by member name and receiver
 * type. Each handler builds an App2AppData record tagged with the call-site hash and passes it to
 * InterceptorManager. postInvoke runs after the call and handles provider results, onBind binders
 * and service connections, then clears the thread flag. The per-thread flag and nested-depth
 * counter let hooked calls made while a handler runs pass through untouched.
 */
package com.bytedance.pumbaa.app2app

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentProviderResult
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import com.bytedance.helios.statichook.api.ActionInvoker
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result
import com.bytedance.pumbaa.app2app.data.App2AppData
import com.bytedance.pumbaa.app2app.interceptor.InterceptorManager

class App2AppStaticHookHandler : ActionInvoker {

    /**
     * Per-thread flag that stays true from preInvoke's setCalling until postInvoke or a blocking
     * branch clears it; each thread starts at false.
     */
    private val isApiCalling = object : ThreadLocal<Boolean>() {
        override fun initialValue(): Boolean {
            return false
        }
    }

    private fun isCalling(): Boolean {
        // A missing value counts as not calling, so the hook is processed.
        return isApiCalling.get() ?: false
    }

    private fun setCalling() {
        isApiCalling.set(true)
    }

    private fun clearCallingStatus() {
        isApiCalling.set(false)
    }

    /**
     * Per-thread count of hooked calls skipped while the flag is set, so their postInvoke leaves
     * the outer flag alone.
     */
    private val nestedDepth = object : ThreadLocal<Int>() {
        // Starts at zero, so postInvoke does its normal work unless a skipped preInvoke on this
        // thread raised the count.
        override fun initialValue(): Int {
            return 0
        }
    }

    /**
     * 缓存自己应用的UID
     */
    private val currentProcessUid = android.os.Process.myUid()

    /**
     * Result(false, null) lets the original call run; the blocking branches pair true with the
     * value the caller should get instead, as false for startActivityIfNeeded.
     */
    override fun preInvoke(
        id: Int,
        className: String?,
        memberName: String?,
        thisOrClass: Any?,
        parameters: Array<Any?>?,
        returnType: String?,
        extraInfo: ExtraInfo?
    ): Result? {
        try {
            // The flag is not set on this path, and postInvoke's finally resets it anyway.
            if (!App2AppManager.isEnable()) {
                return Result(false, null)
            }

            // Each hooked call that arrives while this thread is already handling one raises the
            // depth. Example: the outer call sets the flag, an inner call raises depth to 1, the
            // inner postInvoke lowers it to 0 and returns, and the outer postInvoke clears the
            // flag.
            if (isCalling()) {
                debugLog(null, "isCalling , skip ")
                nestedDepth.set((nestedDepth.get() ?: 0) + 1)
                return Result(false, null)
            }

            // Set before any handler runs, so hooked calls that handlers trigger are skipped.
            // postInvoke's finally or a blocking branch resets it.
            setCalling()

            // The flag is already set here and stays set until postInvoke clears it.
            memberName ?: return Result(false, null)
            val callSite = extraInfo?.hashOfCallSiteClass

            // The prefix also matches variants such as startActivityForResult and
            // startActivityIfNeeded. Every Intent argument is checked, and the first one the
            // interceptor blocks ends the call.
            if (memberName.startsWith("startActivity") && parameters != null) {
                // 处理startActivity相关APi
                parameters.forEach { parameter ->
                    if (parameter is Intent) {
                        // The return inside the inline forEach leaves preInvoke itself, and the
                        // flag is cleared first because the call ends here.
                        if (handleStartActivity(id, parameter, callSite)) {
                            debugLog(null, "startActivity blocked:$parameter")

                            //被拦截，直接返回
                            clearCallingStatus()

                            //startActivityIfNeeded必须要拦截之后返回false
                            return if (memberName.startsWith("startActivityIfNeeded")) {
                                // startActivityIfNeeded returns a boolean, so a blocked launch
                                // must give false rather than null.
                                Result(true, false)
                            } else {
                                Result(true, null)
                            }
                        }
                    }
                }
            }

            //处理startActivities相关API
            if (memberName.startsWith("startActivities") && parameters != null) {
                // Each Intent in the array goes through the same check, and one blocked Intent
                // blocks the whole batch.
                parameters.forEach { parameter ->
                    if (parameter is Array<*> && parameter.isArrayOf<Intent>()) {
                        parameter.forEach { it ->
                            if (it != null && it is Intent) {
                                if (handleStartActivity(id, it, callSite)) {
                                    debugLog(null, "startActivities blocked:$parameter")

                                    //被拦截，直接返回
                                    clearCallingStatus()
                                    return Result(true, null)
                                }
                            }
                        }
                    }
                }
            }

            //处理Activity 的 setResult 相关API
            if (thisOrClass is Activity && memberName == "setResult") {
                parameters?.let {
                    // Only the two-argument setResult(resultCode, data) carries an Intent, at
                    // index 1. callingPackage names the package that asked for the result.
                    if (it.size == 2) {
                        (it[1] as? Intent)?.run {
                            handleActivitySetResult(
                                id,
                                this,
                                thisOrClass.callingPackage,
                                callSite
                            )
                        }
                    }
                }
            }

            //处理Service相关相关API
            if (thisOrClass is Context && memberName.contains("Service")) {
                // 处理startService相关API
                if (parameters != null)
                    // Matches any member containing "Service", such as startService, stopService
                    // and bindService. Every Intent argument is recorded, and none is blocked.
                    parameters.forEach { parameter ->
                        if (parameter is Intent) {
                            handleStartService(id, parameter, callSite)
                        }
                    }
            }

            //处理BroadcastReceiver相关API
            if (thisOrClass is Context && memberName.contains("Broadcast")) {
                // 处理sendBroadcast相关API
                if (parameters != null)
                    // Matches sendBroadcast, sendOrderedBroadcast and other "Broadcast" members.
                    // These calls are only recorded.
                    parameters.forEach { parameter ->
                        if (parameter is Intent) {
                            handleSendBroadcast(id, parameter, callSite)
                        }
                    }
            }

            //处理广播的setResultExtras
            if (thisOrClass is BroadcastReceiver && (memberName == "setResultExtras" || memberName == "setResult")) {
                if (parameters != null) {
                    // Covers setResultExtras(Bundle) and the Bundle argument of setResult(int,
                    // String, Bundle).
                    for (i in parameters.indices) {
                        val parameter = parameters[i]
                        if (parameter is Bundle) {
                            (parameter as? Bundle)?.let {
                                handleBroadcastSetResult(id, it, callSite)
                            }
                        }
                    }
                }
            }

            // Resolver calls are outgoing requests, so only their arguments are recorded, before
            // the call runs.
            if (thisOrClass is ContentResolver) {
                // 处理ContentResolver api
                handleContentResolver(
                    id,
                    className,
                    memberName,
                    thisOrClass,
                    parameters,
                    returnType,
                    extraInfo
                )
            }

            // 不处理
            return Result(false, null)
        } catch (tr: Throwable) {
            // Any failure is reported and the original call runs unchanged; postInvoke later
            // clears the flag.
            reportError(tr, "app2app_error_preInvoke_parse_fail")
        }
        return Result(false, null)
    }

    override fun postInvoke(
        id: Int,
        className: String?,
        memberName: String?,
        thisOrClass: Any?,
        parameters: Array<Any?>?,
        result: Any?,
        extraInfo: ExtraInfo?,
        isOriginalCalled: Boolean
    ) {
        // A call skipped in preInvoke uses up one depth unit and returns before the finally, so
        // the outer call's flag stays set.
        val nested = nestedDepth.get() ?: 0
        if (nested > 0) {
            nestedDepth.set(nested - 1)
            return
        }
        try {
            // Returning here still runs the finally, so the flag set in preInvoke is cleared.
            if (!App2AppManager.isEnable()) {
                return
            }

            // Provider calls are handled after the original runs, because the cursor, bundle or
            // result array they return exists only then.
            if (thisOrClass is ContentProvider) {
                // 处理ContentProvider api
                handleContentProvider(
                    id, className, memberName, thisOrClass,
                    parameters, result, extraInfo, isOriginalCalled
                )
            }

            val callSite = extraInfo?.hashOfCallSiteClass
            //处理Service的onBind返回的binder
            if (thisOrClass is Service && memberName == "onBind") {
                (result as? IBinder)?.interfaceDescriptor?.let {
                    // The binder returned by onBind is identified only by its interface
                    // descriptor. Reading the descriptor can throw for remote binders, and the
                    // catch below reports that.
                    handleOnBind(id, it, callSite)
                }
            }

            //servicemanager调用onServiceConnected 正常bind的服务
            if (thisOrClass is ServiceConnection && memberName == "onServiceConnected" &&
                parameters != null && parameters.size == 2
            ) {
                // onServiceConnected(ComponentName, IBinder): the bound service's package decides
                // whether the self-package filter skips the record.
                val componentName: ComponentName? = parameters[0] as? ComponentName
                val packageName = componentName?.packageName

                (parameters[1] as? IBinder)?.interfaceDescriptor?.let {
                    handleOnServiceConnection(id, it, packageName, callSite)
                }
            }
        } catch (tr: Throwable) {
            reportError(tr, "app2app_error_postInvoke_parse_fail")
        } finally {
            // This runs on every path that gets past the depth check and ends the window opened by
            // setCalling.
            clearCallingStatus()
        }
    }

    /**
     * 根据Intent的目标包名，判断是否需要处理当前请求
     */
    private fun isIntentNeedHandle(intent: Intent): Boolean {
        // An explicit package wins over the component's package. An implicit Intent with neither
        // gives null and is always handled.
        val targetPackageName = intent.`package` ?: intent.component?.packageName
        return isPackageNeedHandler(targetPackageName)
    }

    private fun isPackageNeedHandler(targetPackageName: String?): Boolean {
        // An unknown target counts as another app.
        if (targetPackageName == null) {
            return true
        }

        //如果开启了自身包过滤，并且目标是自己包，则不处理
        return if (App2AppManager.isSelfPackageFilterEnable()
            && App2AppManager.packageName != null
            && App2AppManager.packageName == targetPackageName
        ) {
            // This is the only skipped case: the self filter is on, the own package is known, and
            // the target equals it.
            false
        } else {
            true
        }
    }

    private fun isHostNeedHandle(host: String?): Boolean {
        // A URI without a host is always handled.
        host ?: return true
        val packageName = App2AppManager.packageName
        // Prefix match, so with packageName "com.example.app" the host "com.example.app.provider"
        // is skipped when the filter is on.
        return if (App2AppManager.isSelfPackageFilterEnable() && packageName != null && host.startsWith(
                packageName
            )
        ) {
            false
        } else
            true
    }


    private fun isSelfCallingByCallingUid(): Boolean {
        // Outside an incoming binder transaction, Binder.getCallingUid returns this process's own
        // uid, so local calls count as self.
        return Binder.getCallingUid() == currentProcessUid
    }

    /**
     * contentprovider获取caller，只能在binder执行的线程/进程使用
     */
    private fun isContentProviderNeedHandle(): Boolean {
        // With the filter off, every provider call is recorded. With it on, only callers with
        // another uid are recorded.
        return if (App2AppManager.isSelfPackageFilterEnable()) {
            !isSelfCallingByCallingUid()
        } else {
            true
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // region handle api
    ///////////////////////////////////////////////////////////////////////////

    private fun handleStartActivity(apiId: Int, intent: Intent, callSite: String?): Boolean {
        // The block decision ignores the self-package filter. The launch is recorded before the
        // decision is returned, so blocked launches are still reported.
        val intercept = InterceptorManager.interceptActivity(intent)

        if (isIntentNeedHandle(intent))
            InterceptorManager.intercept(
                apiId,
                App2AppData.createFromStartActivity(intent).apply {
                    this.callSite = callSite
                })

        return intercept
    }

    private fun handleStartService(apiId: Int, intent: Intent, callSite: String?) {
        // Recorded only and never blocked.
        if (isIntentNeedHandle(intent))
            InterceptorManager.intercept(apiId,
                App2AppData.createFromStartService(intent).apply {
                    this.callSite = callSite
                })
    }

    private fun handleSendBroadcast(apiId: Int, intent: Intent, callSite: String?) {
        // Recorded only and never blocked.
        if (isIntentNeedHandle(intent))
            InterceptorManager.intercept(apiId,
                App2AppData.createSendBroadCastService(intent).apply {
                    this.callSite = callSite
                })
    }

    private fun handleContentResolver(
        apiId: Int,
        className: String?,
        methodName: String?,
        thisOrClass: Any?,
        parameters: Array<Any?>?,
        invokeType: String?,
        extra: ExtraInfo?,
    ) {
        // Missing or empty arguments leave nothing to record.
        if (methodName == null || parameters == null || parameters.isEmpty()) {
            return
        }
        //获取callsite
        val callSite = extra?.hashOfCallSiteClass
        //contentresolver.insert与contentprovider的调用方无关
        if (methodName == "insert" && parameters.size >= 2) {
            // insert(uri, values, ...): recorded only when index 1 is a ContentValues.
            val uri = parameters[0] as? Uri
            val values = parameters[1] as? ContentValues
            if (uri != null && values != null && isHostNeedHandle(uri.host)) {
                InterceptorManager.intercept(
                    apiId, App2AppData.createFromContentResolver(uri, values).apply {
                        this.callSite = callSite
                    })
            }
        } else if (methodName == "bulkInsert"
            && parameters.size == 2
        ) {
            //contentresolver.bulkInsert与contentprovider的调用方无关
            val uri = parameters[0] as? Uri
            // Produces one record per row. For example, 3 rows give 3 intercept calls that share
            // the same uri and call site.
            val values = parameters[1] as? Array<ContentValues>

            if (uri != null && values != null && isHostNeedHandle(uri.host)) {
                for (value in values) {
                    InterceptorManager.intercept(
                        apiId, App2AppData.createFromContentResolver(uri, value).apply {
                            this.callSite = callSite
                        })
                }
            }
        } else if (methodName == "update" && parameters.size >= 2) {
            //contentresolver.update与contentprovider的调用方无关
            val uri = parameters[0] as? Uri
            // update(uri, values, ...) is treated like insert.
            val values = parameters[1] as? ContentValues
            if (uri != null && values != null && isHostNeedHandle(uri.host)) {
                InterceptorManager.intercept(
                    apiId, App2AppData.createFromContentResolver(uri, values).apply {
                        this.callSite = callSite
                    })
            }
        } else if (methodName == "call") {
            // call(Uri, method, arg, extras) form. extras may be null and is still recorded.
            if (parameters.size == 4 && parameters[0] is Uri) {
                val uri = parameters[0] as? Uri
                val bundle = parameters[3] as? Bundle
                if (uri != null && isHostNeedHandle(uri.host)) {
                    InterceptorManager.intercept(
                        apiId, App2AppData.createFromContentResolver(uri, bundle)
                            .apply {
                                this.callSite = callSite
                            })
                }
            }

            // call(String authority, method, arg, extras) form. The authority string is checked
            // directly as the host.
            if (parameters.size == 4 && parameters[0] is String) {
                val uri = parameters[0] as? String
                val bundle = parameters[3] as? Bundle
                if (uri != null && isHostNeedHandle(uri)) {
                    InterceptorManager.intercept(
                        apiId, App2AppData.createFromContentResolver(uri, bundle)
                            .apply {
                                this.callSite = callSite
                            })
                }
            }

        } else if (methodName == "applyBatch" && parameters.size == 2) {
            // applyBatch(authority, operations): only the authority is recorded, and the
            // operations are not inspected.
            val uri = parameters[0] as? String

            uri?.let {
                if (isHostNeedHandle(uri))
                    InterceptorManager.intercept(
                        apiId, App2AppData.createFromContentResolver(uri, null)
                            .apply {
                                this.callSite = callSite
                            })
            }
        }
    }

    private fun handleActivitySetResult(
        apiId: Int,
        intent: Intent,
        callerPackage: String?,
        callSite: String?
    ) {
        // callingPackage is null when the activity was not started for a result, so there is no
        // target to record.
        if (callerPackage == null) {
            debugLog(null, "handleActivitySetResult: callerPackage is null , skip")
            return
        }

        if (isPackageNeedHandler(callerPackage))
            InterceptorManager.intercept(
                apiId, App2AppData.createFromActivitySetResult(intent, callerPackage)
                    .apply {
                        this.callSite = callSite
                    })
    }

    /**
     * 拦截广播result
     */
    private fun handleBroadcastSetResult(apiId: Int, result: Bundle, callSite: String?) {
        // No package filter applies here, so every result Bundle is recorded.
        InterceptorManager.intercept(
            apiId,
            App2AppData.createFromBroadcastSetResult(result, null).apply {
                this.callSite = callSite
            })
    }

    private fun handleContentProvider(
        apiId: Int,
        className: String?,
        methodName: String?,
        thisOrClass: Any?,
        parameters: Array<Any?>?,
        result: Any?,
        extra: ExtraInfo?,
        useAccessorLogic: Boolean
    ) {
        // Missing or empty arguments leave nothing to record.
        if (methodName == null || parameters == null || parameters.isEmpty()) {
            return
        }

        // This depends on the binder calling uid, so it only holds on the thread that serves the
        // provider call.
        if (!isContentProviderNeedHandle()) {
            return
        }

        //获取callingPackageName
        val callingPackage = if (thisOrClass is ContentProvider) {
            // Records which package asked the provider, for every member below.
            thisOrClass.callingPackage
        } else {
            null
        }

        //获取callsite
        val callSite = extra?.hashOfCallSiteClass
        if (methodName == "query"
            && parameters.size >= 1
        ) {
            val uri = parameters[0] as? Uri
            // A non-Cursor result becomes null, and the query is still recorded whenever index 0
            // is a Uri.
            val cursor = result as? Cursor

            if (uri != null) {
                InterceptorManager.intercept(
                    apiId, App2AppData.createFromContentProvider(
                        uri,
                        cursor,
                        callingPackage
                    ).apply {
                        this.callSite = callSite
                    })
            }
        } else if (methodName == "call") {
            // The 4-argument call(authority, method, arg, extras) supplies the authority. Other
            // forms record a null uri.
            val uri = if (parameters.size == 4) {
                parameters[0] as? String
            } else {
                null
            }
            // The returned Bundle is recorded, and it is null when the provider returned none.
            val bundle = result as? Bundle
            InterceptorManager.intercept(
                apiId, App2AppData.createFromContentProvider(
                    uri,
                    bundle,
                    callingPackage
                ).apply {
                    this.callSite = callSite
                })
        } else if (methodName == "applyBatch" && parameters.size >= 1) {
            val uri = parameters[0] as? String
            // Produces one record per ContentProviderResult, all with the same authority. A result
            // that is not this array records nothing.
            val apiResults: Array<ContentProviderResult>? =
                result as? Array<ContentProviderResult>

            apiResults?.forEach {
                // ContentProviderResult.extras exists only from API 30, so earlier versions record
                // null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    InterceptorManager.intercept(
                        apiId, App2AppData.createFromContentProvider(
                            uri,
                            it.extras,
                            callingPackage

                        ).apply {
                            this.callSite = callSite
                        })
                } else {
                    InterceptorManager.intercept(
                        apiId, App2AppData.createFromContentProvider(
                            uri,
                            null,
                            callingPackage
                        ).apply {
                            this.callSite = callSite
                        })
                }
            }
        }
    }

    /**
     * 拦截onBind
     */
    private fun handleOnBind(apiId: Int, aidlDescriptor: String, callSite: String?) {
        // The onBind record carries no package, and no self filter is applied.
        InterceptorManager.intercept(
            apiId, App2AppData.createFromOnBind(aidlDescriptor, null)
                .apply {
                    this.callSite = callSite
                })
    }

    private fun handleOnServiceConnection(
        apiId: Int,
        aidlDescriptor: String,
        aidlPackage: String?,
        callSite: String?
    ) {
        // Skipped when the bound service is this app's own package and the self filter is on.
        if (isPackageNeedHandler(aidlPackage))
            InterceptorManager.intercept(
                apiId, App2AppData
                    .createFromOnServiceConnected(aidlDescriptor, aidlPackage)
                    .apply {
                        this.callSite = callSite
                    })
    }


    ///////////////////////////////////////////////////////////////////////////
    // endregion
    ///////////////////////////////////////////////////////////////////////////
}
