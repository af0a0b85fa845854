/*
 * Collects startup checkpoints from the app's init code and, a minute after openVerify is called,
 * reports any that were missed or reached out of order. Each nested verifier holds boolean flags
 * that init code sets through its update methods. Some update methods also check that earlier
 * flags are already set, and record an ordering error in that verifier's errorMsg. The
 * object-level verify asks every verifier for its result, joins the texts, and passes them to the
 * registered IVerifyCallBack only when something failed. Nothing is reported unless openVerify has
 * first set enable.
 */
package com.bytedance.lvpro.ttp.helper

import android.os.Build
import com.bytedance.lvpro.ttp.AppContext
import kotlinx.coroutines.launch

/**
 * Single shared instance: each verifier below is created once and its getter returns that same
 * instance, so flags set by any caller are the ones verify() later reads.
 */
object LookiInitVerify {
    /**
     * Stays false until openVerify runs and is never reset here; while false, verify() returns
     * without touching any verifier or callback.
     */
    private var enable = false;
    private var verifyCallBack: IVerifyCallBack? = null
    private var loginCallBack: ILoginCallBack? = null

    /**
     * Read by LookiLaunchVerify.verify: when true, a missing flushSettings checkpoint is reported
     * before the full flag check.
     */
    var settingsUpdate = false

    private val npthInitVerify = NpthInitVerify()
    /**
     * Init code uses this getter, and the ones below, to reach the shared verifier and call its
     * update methods.
     */
    fun getNpthInitVerify(): NpthInitVerify {
        return npthInitVerify
    }

    private val registerAndLoginVerify = RegisterAndLoginVerify()
    fun getRegisterAndLoginVerify(): RegisterAndLoginVerify {
        return registerAndLoginVerify
    }

    private val lookiLaunchVerify = LookiLaunchVerify()
    fun getLookiLaunchVerify(): LookiLaunchVerify {
        return lookiLaunchVerify
    }

    private val keyReadWriteVerify = KeyReadWriteVerify()
    fun getKeyReadWriteVerify(): KeyReadWriteVerify {
        return keyReadWriteVerify
    }

    private val lookiStorageVerify = LookiStorageVerify()
    fun getLookiStorageVerify(): LookiStorageVerify {
        return lookiStorageVerify
    }

    private val lookiNetworkMonitorVerify = LookiNetworkMonitorVerify()
    fun getLookiNetworkMonitorVerify(): LookiNetworkMonitorVerify {
        return lookiNetworkMonitorVerify
    }

    private val lookiWebviewHookVerify = LookiWebviewHookVerify()
    fun getLookiWebviewHookVerify(): LookiWebviewHookVerify {
        return lookiWebviewHookVerify
    }

    /**
     * Stores both callbacks and schedules one verify() pass. An IO coroutine waits 60 * 1000 ms
     * (60 s), then launches onto Main, so the checks and onResult run on the main thread. Calling
     * this again schedules another pass and replaces the callbacks.
     */
    fun openVerify(verify: IVerifyCallBack, callBack: ILoginCallBack) {
        enable = true
        verifyCallBack = verify
        loginCallBack = callBack

        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // 延迟1分钟后执行的代码
            kotlinx.coroutines.delay(60 * 1000L)
            kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main) {
                // 在主线程中执行校验
                verify()
            }
        }
    }

    /**
     * Receives the combined failure text, at most once per verify() pass and only when at least
     * one verifier returned a non-empty message.
     */
    interface IVerifyCallBack {
        fun onResult(msg: String)
    }

    /**
     * Queried by LookiStorageVerify at check time to decide whether the uid storage checkpoints
     * are required.
     */
    interface ILoginCallBack {
        fun isLogin(): Boolean
    }

    /**
     * Can also be called directly. It reads the flags as they are at that moment, so a call made
     * before init finishes reports the checkpoints not yet reached.
     */
    fun verify() {
        if (!enable) {
            return
        }

        // Each verifier returns an empty string on success and a newline-terminated message
        // otherwise. Plain concatenation therefore gives one block per failing verifier, in this
        // fixed order, and all seven run even after one fails.
        val errorMsg =
            npthInitVerify.verify() +
            registerAndLoginVerify.verify() +
            lookiLaunchVerify.verify() +
            keyReadWriteVerify.verify() +
            lookiStorageVerify.verify() +
            lookiNetworkMonitorVerify.verify() +
            lookiWebviewHookVerify.verify()

        if (errorMsg.isNotEmpty()) {
            // The contact suffix is appended once to the combined text, not to each verifier's
            // message.
            verifyCallBack?.onResult("$errorMsg. Contact: owner-a@team.example/owner-b@team.example \n")
        }
    }

    /**
     * Expects updateSetBootConfigFlag before updateTtnetInitFinish. An order breach is recorded in
     * errorMsg when the second call happens, and nothing here clears it later.
     */
    class NpthInitVerify {
        private var setBootConfig = false
        private var ttnetInitFinish = false

        private var errorMsg = ""

        fun updateSetBootConfigFlag() {
            setBootConfig = true
        }

        fun updateTtnetInitFinish() {
            this.ttnetInitFinish = true
            if (!setBootConfig) {
                errorMsg = "npth init failed for updateTtnetInitFinish is true but ttnetInitFinish is false\n"
            }
        }

        /**
         * A recorded ordering error wins over the flag check; otherwise both flags must be set.
         * For example, setBootConfig = true with ttnetInitFinish = false returns the message
         * listing both values.
         */
        internal fun verify(): String {
            if (errorMsg.isNotEmpty()) {
                return errorMsg
            }

            if (setBootConfig && ttnetInitFinish) {
                return ""
            }

            return "npth init failed, setBootConfig = $setBootConfig, and ttnetInitFinish = $ttnetInitFinish\n"
        }
    }

    /**
     * Passes only once updateAddInterceptorFlag has been called; there is no ordering rule.
     */
    class RegisterAndLoginVerify {
        private var addInterceptor = false

        fun updateAddInterceptorFlag() {
            addInterceptor = true
        }

        internal fun verify(): String {
            if (addInterceptor) {
                return ""
            }

            return "RegisterAndLogin init fail for addInterceptor is $addInterceptor\n"
        }
    }

    /**
     * Launch checkpoints in three tiers. The prerequisites are lookiSpInitBefore plus at least one
     * of lookiApplogInitBefore and lookiAccountInitBefore. The three OnLaunch steps require those
     * prerequisites. The two Decide steps require lookiTncDispatchInitOnLaunch plus at least one
     * of the pseudonym OnLaunch steps.
     */
    class LookiLaunchVerify {
        private var attachBaseContext = false
        private var normalInit = false
        private var afterApplogInit = false
        private var addDeviceInfoUpdateListener = false
        private var flushSettings = false
        private var addObserverCronetObserver = false

        /**
         * Holds ordering errors. The three OnLaunch updates overwrite it, so only the latest of
         * those messages remains, while the two Decide updates append to it.
         */
        private var errorMsg = ""

        private var lookiSpInitBefore = false

        private var lookiApplogInitBefore = false
        private var lookiAccountInitBefore = false
        private var lookiTncDispatchInitOnLaunch = false
        private var lookiNextPseudonymInitOnLaunch= false
        private var lookiCurrentPseudonymInitOnLaunch = false

        private var lookiCurrentPseudonymDecideCurrentDid = false
        private var lookiCurrentPseudonymDecideCurrentUid = false

        fun updateAttachBaseContext() {
            attachBaseContext = true
        }

        fun updateNormalInit() {
            normalInit = true
        }

        fun updateAfterApplogInit() {
            afterApplogInit = true
        }

        fun updateAddDeviceInfoUpdateListener() {
            addDeviceInfoUpdateListener = true
        }

        fun updateFlushSettings() {
            flushSettings = true
        }

        fun updateAddObserverCronetObserver() {
            addObserverCronetObserver = true
        }

        fun updateLookiSpInitBefore() {
            lookiSpInitBefore = true
        }

        fun updateLookiApplogInitBefore() {
            lookiApplogInitBefore = true
        }

        fun updateLookiAccountInitBefore() {
            lookiAccountInitBefore = true
        }

        fun updateLookiTncDispatchInitOnLaunch() {
            lookiTncDispatchInitOnLaunch = true

            // Example: lookiSpInitBefore = true, lookiApplogInitBefore = false and
            // lookiAccountInitBefore = true passes. If lookiSpInitBefore = false, it fails
            // whatever the other two are. The flag is set before the check, so it still counts
            // toward the completeness test.
            if (!lookiSpInitBefore || (!lookiApplogInitBefore && !lookiAccountInitBefore)) {
                errorMsg = "LookiLaunch init failed for updateLookiTncDispatchInitOnLaunch wrong order\n"
            }
        }

        fun updateLookiNextPseudonymInitOnLaunch() {
            lookiNextPseudonymInitOnLaunch = true

            if (!lookiSpInitBefore || (!lookiApplogInitBefore && !lookiAccountInitBefore)) {
                errorMsg = "LookiLaunch init failed for updateLookiNextPseudonymInitOnLaunch wrong order\n"
            }
        }

        fun updateLookiCurrentPseudonymInitOnLaunch() {
            lookiCurrentPseudonymInitOnLaunch = true

            if (!lookiSpInitBefore || (!lookiApplogInitBefore && !lookiAccountInitBefore)) {
                errorMsg = "LookiLaunch init failed for updateLookiCurrentPseudonymInitOnLaunch wrong order\n"
            }
        }

        fun updateLookiCurrentPseudonymDecideCurrentDid() {
            lookiCurrentPseudonymDecideCurrentDid = true

            // Passes only if the tnc dispatch step has run and at least one of the next/current
            // pseudonym steps has run. For example, lookiTncDispatchInitOnLaunch plus
            // lookiCurrentPseudonymInitOnLaunch alone is enough.
            if (!lookiTncDispatchInitOnLaunch || (!lookiNextPseudonymInitOnLaunch && !lookiCurrentPseudonymInitOnLaunch)) {
                errorMsg = errorMsg + "LookiLaunch init failed for updateLookiCurrentPseudonymDecideCurrentDid wrong order\n"
            }
        }

        fun updateLookiCurrentPseudonymDecideCurrentUid() {
            lookiCurrentPseudonymDecideCurrentUid = true
            if (!lookiTncDispatchInitOnLaunch || (!lookiNextPseudonymInitOnLaunch && !lookiCurrentPseudonymInitOnLaunch)) {
                errorMsg = errorMsg + "LookiLaunch init failed for updateLookiCurrentPseudonymDecideCurrentUid wrong order\n"
            }
        }

        /**
         * Checks in this order: recorded ordering errors, then the settingsUpdate/flushSettings
         * pair, then every other flag. flushSettings is not part of the completeness test, so when
         * settingsUpdate is false it does not affect the result.
         */
        internal fun verify(): String {
            if (errorMsg.isNotEmpty()) {
                return errorMsg
            }

            if (settingsUpdate && !flushSettings) {
                return "LookiLaunchVerify init failed, settingsUpdate is $settingsUpdate and flushSettings is $flushSettings\n"
            }

            if (attachBaseContext && normalInit &&
                afterApplogInit && addDeviceInfoUpdateListener &&
                addObserverCronetObserver && lookiSpInitBefore &&
                lookiApplogInitBefore && lookiAccountInitBefore  &&
                lookiTncDispatchInitOnLaunch && lookiNextPseudonymInitOnLaunch &&
                lookiCurrentPseudonymInitOnLaunch && lookiCurrentPseudonymDecideCurrentDid &&
                lookiCurrentPseudonymDecideCurrentUid
            ) {
                return ""
            }

            // Lists every flag, including flushSettings, so a single message shows which
            // checkpoints were reached.
            return "LookiLaunchVerify init failed, attachBaseContext is $attachBaseContext," +
                    "\nnormalInit = $normalInit," +
                    "\nafterApplogInit = $afterApplogInit," +
                    "\naddDeviceInfoUpdateListener = $addDeviceInfoUpdateListener," +
                    "\nflushSettings = $flushSettings" +
                    "\naddObserverCronetObserver = $addObserverCronetObserver," +
                    "\nlookiSpInitBefore = $lookiSpInitBefore," +
                    "\nlookiApplogInitBefore = $lookiApplogInitBefore," +
                    "\nlookiAccountInitBefore = $lookiAccountInitBefore," +
                    "\nlookiTncDispatchInitOnLaunch = $lookiTncDispatchInitOnLaunch," +
                    "\nlookiNextPseudonymInitOnLaunch = $lookiNextPseudonymInitOnLaunch," +
                    "\nlookiCurrentPseudonymInitOnLaunch = $lookiCurrentPseudonymInitOnLaunch," +
                    "\nlookiCurrentPseudonymDecideCurrentDid = $lookiCurrentPseudonymDecideCurrentDid," +
                    "\nlookiCurrentPseudonymDecideCurrentUid = $lookiCurrentPseudonymDecideCurrentUid\n"
        }
    }

    /**
     * Passes only when all four read/write flags for keva and sp are set, in any order.
     */
    class KeyReadWriteVerify {
        private var kevaRead = false
        private var kevaWrite = false
        private var spRead = false
        private var spWrite = false

        fun updateKevaRead() {
            kevaRead = true
        }

        fun updateKevaWrite() {
            kevaWrite = true
        }

        fun updateSpRead() {
            spRead = true
        }

        fun updateSpWrite() {
            spWrite = true
        }

        internal fun verify(): String {
            if (kevaRead && kevaWrite && spRead && spWrite) {
                return ""
            }

            return "KeyReadWriteVerify init failed, kevaRead = $kevaRead, and kevaWrite = $kevaWrite, and spRead = $spRead, and spWrite = $spWrite\n"
        }
    }

    /**
     * Two requirement sets: detection flags that are always needed, and uid setters that are
     * needed only while the login callback reports a logged-in user.
     */
    class LookiStorageVerify {
        private var init = false
        private var kevaDetection = false
        private var spDetection = false
        private var fileDetection = false
        private var databaseDetection = false

        private var setStorageUidValue = false

        private var setDataBaseUidValue = false

        private var errorMsg = ""

        fun updateSetStorageUidValue() {
            setStorageUidValue = true;
        }

        fun updateSetDataBaseUidValue() {
            setDataBaseUidValue = true
        }

        fun updateInit() {
            init = true
        }

        fun updateKevaDetection() {
            kevaDetection = true
        }

        fun updateSpDetection() {
            spDetection = true
        }

        fun updateFileDetection() {
            fileDetection = true
        }

        fun updateDatabaseDetection() {
            databaseDetection = true
        }

        /**
         * Reads the object-level loginCallBack at check time, so the login state used is the one
         * current when verify runs.
         */
        internal fun verify(): String {
            // The field is copied to a local so the null check smart-casts the mutable var to a
            // non-null value.
            val back = loginCallBack
            if (back == null) {
                errorMsg = "LookiStorageVerify found loginCallBack is null\n"
                return errorMsg
            }

            // When the user is logged in, both uid setters must have run before the detection
            // flags are even checked. When logged out, those two flags are ignored.
            if (back.isLogin()) {
                if (setStorageUidValue && setDataBaseUidValue)  {
                    //true, continue handler
                } else {
                    return "LookiStorageVerify init fail and setStorageUidValue = $setStorageUidValue, and setDataBaseUidValue = $setDataBaseUidValue\n"
                }
            }

            // Example: logged out, with init and every detection flag true except fileDetection,
            // returns the message showing fileDetection = false.
            if (init && kevaDetection && spDetection && fileDetection && databaseDetection) {
                return ""
            }

            return "LookiStorageVerify init fail init = $init, kevaDetection = $kevaDetection, spDetection = $spDetection, fileDetection = $fileDetection, databaseDetection = $databaseDetection\n"
        }
    }

    /**
     * Two ordering rules. initTTnetStart and initPummaStart each need initNetworkMonitorDone
     * first. The pseudonym steps form a chain in which each update needs the previous one:
     * WrongParamReplacer, then CommonParamAdder, ShareParamCorrector, SensitiveParamRemover,
     * TrafficMonitor, StabilityMonitor, EscapeParamMonitor and TrafficReporter.
     */
    class LookiNetworkMonitorVerify {

        private var errorMsg = ""

        private var initNetworkMonitorDone = false
        private var initTTnetStart = false
        private var initPummaStart = false
        private var pseudonymWrongParamReplacer = false
        private var pseudonymCommonParamAdder = false
        private var pseudonymShareParamCorrector = false
        private var pseudonymSensitiveParamRemover = false
        private var pseudonymTrafficMonitor = false

        private var pseudonymStabilityMonitor = false

        private var pseudonymEscapeParamMonitor = false

        private var pseudonymTrafficReporter = false

        fun updateInitNetworkMonitorDone() {
            initNetworkMonitorDone = true
        }

        fun updateInitTTnetStart() {
            // The flag is set even after an error, so the completeness test alone could pass.
            // verify() returns errorMsg first so the breach is still reported.
            if (!initNetworkMonitorDone) {
                errorMsg = errorMsg + "LookiNetworkMonitorVerify init fail for updateInitTTnetStart but initNetworkMonitorDone is false\n"
            }

            initTTnetStart = true
        }

        fun updateInitPummaStart() {
            if (!initNetworkMonitorDone) {
                errorMsg = errorMsg + "LookiNetworkMonitorVerify init fail for updateInitPummaStart but initNetworkMonitorDone is false\n"
            }

            initPummaStart = true
        }

        fun updatePseudonymWrongParamReplacer() {
            pseudonymWrongParamReplacer = true
        }

        fun updatePseudonymCommonParamAdder() {
            // Errors append, and each step sets its flag regardless. Skipping only
            // pseudonymWrongParamReplacer therefore adds a single line, because every later step
            // still finds its predecessor set.
            if (!pseudonymWrongParamReplacer) {
                errorMsg = errorMsg + "LookiNetworkMonitorVerify init fail for updatePseudonymCommonParamAdder, but pseudonymWrongParamReplacer is false\n"
            }

            pseudonymCommonParamAdder = true
        }

        fun updatePseudonymShareParamCorrector() {
            if (!pseudonymCommonParamAdder) {
                errorMsg = errorMsg + "LookiNetworkMonitorVerify init fail for updatePseudonymShareParamCorrector, but pseudonymCommonParamAdder is false\n"
            }

            pseudonymShareParamCorrector = true
        }

        fun updatePseudonymSensitiveParamRemover() {
            if (!pseudonymShareParamCorrector) {
                errorMsg = errorMsg + "LookiNetworkMonitorVerify init fail for updatePseudonymTrafficMonitor, but pseudonymShareParamCorrector is false\n"
            }

            pseudonymSensitiveParamRemover = true
        }

        fun updatePseudonymTrafficMonitor() {
            if (!pseudonymSensitiveParamRemover) {
                errorMsg = errorMsg + "LookiNetworkMonitorVerify init fail for updatePseudonymTrafficMonitor, but pseudonymSensitiveParamRemover is false;\n"
            }

            pseudonymTrafficMonitor = true
        }

        fun updatePseudonymStabilityMonitor() {
            if (!pseudonymTrafficMonitor) {
                errorMsg = errorMsg + "LookiNetworkMonitorVerify init fail for updatePseudonymTrafficReporter, but pseudonymTrafficMonitor is false\n"
            }

            pseudonymStabilityMonitor = true
        }


        fun updatePseudonymEscapeParamMonitor() {
            if (!pseudonymStabilityMonitor) {
                errorMsg = errorMsg + "LookiNetworkMonitorVerify init fail for updatePseudonymEscapeParamMonitor, but pseudonymStabilityMonitor is false;\n"
            }

            pseudonymEscapeParamMonitor = true
        }

        fun updatePseudonymTrafficReporter() {
            if (!pseudonymEscapeParamMonitor) {
                errorMsg = errorMsg + "LookiNetworkMonitorVerify init fail for updatePseudonymTrafficReporter, but pseudonymEscapeParamMonitor is false;\n"
            }

            pseudonymTrafficReporter = true
        }

        /**
         * Ordering errors take precedence over the completeness dump, which appears only when no
         * ordering error was recorded.
         */
        internal fun verify(): String {
            if (errorMsg.isNotEmpty()) {
                return errorMsg
            }

            if (initNetworkMonitorDone && initTTnetStart && initPummaStart &&
                pseudonymWrongParamReplacer && pseudonymCommonParamAdder &&
                pseudonymShareParamCorrector && pseudonymSensitiveParamRemover &&
                pseudonymTrafficMonitor && pseudonymStabilityMonitor &&
                pseudonymEscapeParamMonitor && pseudonymTrafficReporter) {
                return ""
            }



            // Lists every flag so one message shows how far the chain progressed.
            return "LookiNetworkMonitorVerify init failed, initNetworkMonitorDone is $initNetworkMonitorDone" +
                    ",\nand initTTnetStart = $initTTnetStart and initPummaStart is $initPummaStart" +
                    ",\nand pseudonymWrongParamReplacer = $pseudonymWrongParamReplacer" +
                    ",\nand pseudonymCommonParamAdder = $pseudonymCommonParamAdder" +
                    ",\nand pseudonymShareParamCorrector = $pseudonymShareParamCorrector" +
                    ",\nand pseudonymSensitiveParamRemover = $pseudonymSensitiveParamRemover" +
                    ",\nand pseudonymTrafficMonitor = $pseudonymTrafficMonitor" +
                    ",\nand pseudonymStabilityMonitor = $pseudonymStabilityMonitor" +
                    ",\nand pseudonymEscapeParamMonitor = $pseudonymEscapeParamMonitor" +
                    ",\nand pseudonymTrafficReporter = $pseudonymTrafficReporter,\n"
        }
    }


    /**
     * Passes once updateInit has been called, or unconditionally in the debug case checked below.
     */
    class LookiWebviewHookVerify {
        private var init = false

        fun updateInit() {
            init = true
        }

        internal fun verify(): String {
            val sdkVersion = Build.VERSION.SDK_INT
            // In debug builds on API level 34 the check passes whether or not updateInit was
            // called.
            if (AppContext.debug && sdkVersion == 34) {
                return ""
            }
            if (init) {
                return ""
            }

            return "LookiWebviewHookVerify init fail\n"
        }

    }
}
