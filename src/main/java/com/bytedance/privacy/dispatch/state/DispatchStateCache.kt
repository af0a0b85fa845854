/*
 * Keeps the SDK's dispatch state (ROW or USTTP), boot state (BOOT or NORMAL) and a current/last
 * pair of TNC etags in the shared preferences from DispatchSPUtils. The boot state and etags are
 * cached in memory by init, while the dispatch state is read from storage on every call.
 * DispatchSPUtils.init must run before any method here, because the sp and edit getters read a
 * lateinit field. Stored strings that match no known value fall back to ROW or BOOT.
 */
package com.bytedance.privacy.dispatch.state

import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.state.BootStateEnum
import com.bytedance.privacy.dispatch.api.state.DispatchStateEnum
import com.bytedance.privacy.dispatch.utils.DispatchSPUtils

/**
 * description: SDK Boot or Normal flag
 */
object DispatchStateCache {
    private const val TAG = "Dispatch_LOG-"
    private val DISPATCH_STATE_ENUM = "key_dispatch_state_enum"

    private val KEY_CUR_TNC_ETAG = "key_cur_tnc_etag"
    private val KEY_LAST_TNC_ETAG = "key_last_tnc_etag"
    /**
     * In-memory copies of the stored etags, empty until init or setCurrentTncEtagSp runs; only
     * this object can assign them.
     */
    internal var currentTncEtag = ""
        private set
    internal var lastTncEtag = ""
        private set

    private val BOOT_STATE_ENUM = "key_boot_state_enum"

    /**
     * Stays BOOT until init loads the stored value; setBootStateEnumSp keeps it equal to what it
     * writes.
     */
    private var bootStateEnum = BootStateEnum.BOOT

    fun init() {
        currentTncEtag = getCurrentTncEtagSp()
        lastTncEtag = getLastTncEtagSp()
        bootStateEnum = getBootStateEnumSp()
    }

    internal fun getDispatchStateEnumSp(): DispatchStateEnum {
        val sp = DispatchSPUtils.sp.getString(DISPATCH_STATE_ENUM, DispatchStateEnum.ROW.value)
        // A missing key and any unrecognised string both resolve to ROW.
        return when (sp) {
            DispatchStateEnum.ROW.value -> DispatchStateEnum.ROW
            DispatchStateEnum.USTTP.value -> DispatchStateEnum.USTTP
            else -> DispatchStateEnum.ROW
        }
    }

    internal fun setDispatchStateEnumSp(stateEnum: DispatchStateEnum) {
        DispatchSPUtils.edit.putString(
            DISPATCH_STATE_ENUM,
            stateEnum.value
        ).commit()
    }

    private fun getCurrentTncEtagSp(): String {
        // A null default plus the elvis operator turns a missing key into an empty string.
        return DispatchSPUtils.sp.getString(KEY_CUR_TNC_ETAG, null) ?: ""
    }

    private fun getLastTncEtagSp(): String {
        return DispatchSPUtils.sp.getString(KEY_LAST_TNC_ETAG, null) ?: ""
    }

    internal fun setCurrentTncEtagSp(newEtag: String) {
        // current->last, then, new->current
        lastTncEtag = getCurrentTncEtagSp()
        DispatchSPUtils.edit.putString(KEY_LAST_TNC_ETAG, lastTncEtag).commit()
        currentTncEtag = newEtag
        DispatchSPUtils.edit.putString(KEY_CUR_TNC_ETAG, currentTncEtag).commit()
        DispatchManager.config?.log?.d(TAG, "DispatchStateCache setCurrentTncEtagSp currentTncEtag = " + currentTncEtag + ", currentTncEtagSp = " + getCurrentTncEtagSp() + ",\n" + "lastTncEtag = " + lastTncEtag + ", lastTncEtagSp = " + getLastTncEtagSp())
    }

    /**
     * Reads only the cached value, so it matches storage only after init or setBootStateEnumSp.
     */
    internal fun isBootState() = BootStateEnum.isBoot(bootStateEnum.value)

    internal fun getBootStateEnum(): BootStateEnum {
        DispatchManager.config?.log?.d(TAG, "DispatchStateCache bootStateEnum = $bootStateEnum")
        return bootStateEnum
    }

    private fun getBootStateEnumSp(): BootStateEnum {
        val bootState = DispatchSPUtils.sp.getString(BOOT_STATE_ENUM, BootStateEnum.BOOT.value)
        // A missing key or an unknown string yields BOOT.
        val bse = when (bootState) {
            BootStateEnum.BOOT.value -> BootStateEnum.BOOT
            BootStateEnum.NORMAL.value -> BootStateEnum.NORMAL
            else -> BootStateEnum.BOOT
        }
        DispatchManager.config?.log?.d(TAG, "DispatchStateCache getBootStateEnumSp bootStateEnum = $bse, bootState = $bootState")
        return bse
    }

    internal fun setBootStateEnumSp(bootState: BootStateEnum) {
        // Memory is updated before the write, and the commit result is not checked.
        bootStateEnum = bootState
        DispatchSPUtils.edit.putString(BOOT_STATE_ENUM, bootStateEnum.value).commit()
        DispatchManager.config?.log?.i(TAG, "DispatchStateMachine setBootStateEnumSp bootStateEnum = $bootStateEnum, bootStateEnumSp = ${getBootStateEnumSp()}")
    }
}
