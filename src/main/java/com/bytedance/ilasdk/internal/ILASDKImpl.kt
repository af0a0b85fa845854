/*
 * Singleton that backs both the scan and search APIs by driving native scanning, database and
 * model objects through JNI bindings. init must run first: it loads the native libraries, copies
 * the search model out of the assets, builds the native Config, installs the logging, event and
 * monitor delegates, opens the database, and creates the video and audio scanners, all stored in
 * the object's nullable fields. Scan control calls run on IO coroutines, while queries call the
 * video scanner directly on the caller's thread. Asynchronous requests wrap the caller's callback
 * in a forwarding object that GlobalManager holds until the native side reports the final result.
 */
package com.bytedance.ilasdk.internal

import android.content.Context
import android.util.Log
import com.bytedance.ilasdk.AudioAEDCallback
import com.bytedance.ilasdk.AudioScanFinish
import com.bytedance.ilasdk.AudioScanProgress
import com.bytedance.ilasdk.AudioWaveCallback
import com.bytedance.ilasdk.AutoCutScanProgress
import com.bytedance.ilasdk.FaceRecognizeCallback
import com.bytedance.ilasdk.ILAConfig
import com.bytedance.ilasdk.ScanApi
import com.bytedance.ilasdk.ScanCancel
import com.bytedance.ilasdk.ScanFinish
import com.bytedance.ilasdk.ScanProgress
import com.bytedance.ilasdk.SearchApi
import com.bytedance.ilasdk.SimilarityCallback
import com.bytedance.ilasdk.jni.AlgorithmScene
import com.bytedance.ilasdk.jni.AssetVector
import com.bytedance.ilasdk.jni.AudioAssetVector
import com.bytedance.ilasdk.jni.AudioScan
import com.bytedance.ilasdk.jni.Config
import com.bytedance.ilasdk.jni.DBMgr
import com.bytedance.ilasdk.jni.DecodeImageBuffer
import com.bytedance.ilasdk.jni.ExtractFrameScene
import com.bytedance.ilasdk.jni.FaceVector
import com.bytedance.ilasdk.jni.FloatVector
import com.bytedance.ilasdk.jni.ILASDKError
import com.bytedance.ilasdk.jni.ILASDKJianying
import com.bytedance.ilasdk.jni.LogSeverity
import com.bytedance.ilasdk.jni.ModelType
import com.bytedance.ilasdk.jni.Scan
import com.bytedance.ilasdk.jni.ScanPriority
import com.bytedance.ilasdk.jni.ScanResult
import com.bytedance.ilasdk.jni.StringIntMap
import com.bytedance.ilasdk.jni.StringIntVectorMap
import com.bytedance.ilasdk.jni.StringScanResultVectorMap
import com.bytedance.ilasdk.jni.StringStringMap
import com.bytedance.ilasdk.jni.StringVector
import com.bytedance.ilasdk.jni.TagType
import com.bytedance.ilasdk.jni.TagVector
import com.bytedance.ilasdk.jni.UInt8VectorVectorVector
import com.bytedance.librarian.Librarian
import com.ss.android.medialib.common.LogUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * ILASDK internal implementation, not accessible to SDK users
 */
internal object ILASDKImpl : ScanApi, SearchApi {

    private const val TAG = "ILASDK"
    /**
     * Native modules loaded by loadLibraries, in array order.
     */
    private val libraries = arrayOf("wcdb", "cccreator")

    /**
     * Native handles below are null until init reaches the step that creates them; most API
     * methods use checkNotNull and throw IllegalStateException if called earlier.
     */
    private var dbMgr: DBMgr? = null
    private var scan: Scan? = null
    private var audioScan: AudioScan? = null
    /**
     * Readable inside the module but assignable only here; it is set in initDelegates.
     */
    internal var logger: Logger? = null
        private set
    private var teaHelper: TeaHelper? = null
    private var monitorHelper: MonitorHelper? = null
    private var config: Config? = null
    private var assetCmp: AssetComparator? = null
    private var modelManager: ModelManager? = null
    private var extractFrameStrategy: ExtractFrameStrategy? = null

    /**
     * Holds the application context rather than the caller's context; reading it before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context
    private var searchModelsPath: String? = null

    /**
     * Attached to every coroutine launched here, so an exception on an IO coroutine, such as a
     * failed checkNotNull, is logged instead of crashing the process.
     */
    private val globalExceptionHandler = CoroutineExceptionHandler { _, exception ->
        LogUtil.e(TAG, "Global handler caught exception: ${exception.stackTraceToString()}")
    }

    internal val context: Context
        get() = appContext

    /**
     * Returns an ILASDKError code as an Int, with kILASucc on success; each failure returns early
     * and skips the remaining steps.
     */
    @Throws(IOException::class)
    fun init(config: ILAConfig): Int {

        appContext = config.context.applicationContext

        // Libraries must load before any JNI-backed class such as Config or StringVector is
        // touched.
        if (!loadLibraries()) {
            return ILASDKError.kILAAndroidLoadSoFailed.swigValue()
        }

        // Runs before initConfig because initConfig reads searchModelsPath.
        copySearchModels()
        initConfig(config)

        // Delegates, and the model manager in particular, must exist before initScan passes
        // modelManager to the native scanner factory.
        initDelegates(config)

        val tableList = StringVector()
        initTables(tableList)
        // The database path comes from the Config built in initConfig, and the table list combines
        // video and audio schemas.
        dbMgr = DBMgr(ILASDKJianying.ScanDBPath(this.config), tableList)

        if (initScan(config) == null) {
            return ILASDKError.kILAAndroidScanNullPtr.swigValue()
        }

        if (initAudioScan(config) == null) {
            return ILASDKError.kILAAudioScanCreateError.swigValue()
        }

        // Safe to assert here because initDelegates has already assigned logger.
        checkNotNull(logger).print(
            LogSeverity.kLogInfo.swigValue(),
            TAG,
            "init complete!"
        )
        return ILASDKError.kILASucc.swigValue()
    }

    /**
     * Creates the native video scanner and starts preparing its environment without waiting for
     * it, so init can return before preparation finishes.
     */
    private fun initScan(config: ILAConfig): Scan? {
        val scan = ILASDKJianying.CreateScan(this.config, this.modelManager, dbMgr)
        GlobalScope.launch(Dispatchers.IO + globalExceptionHandler) { scan.PrepareEnvironment() }

        // The optional comparator and frame-extraction strategy are wrapped, kept in fields so
        // release can delete them, and passed to the scanner.
        config.assetCmp?.let {
            this.assetCmp = AssetComparator(it)
            scan.UpdateAssetCmp(this.assetCmp)
        }

        config.extractFrameStrategy?.let {
            this.extractFrameStrategy = ExtractFrameStrategy(it)
            scan.UpdateExtraFrame(this.extractFrameStrategy)
        }
        this.scan = scan
        return scan
    }

    /**
     * Creates the audio scanner with the same Config, model manager and database as the video
     * scanner.
     */
    private fun initAudioScan(config: ILAConfig): AudioScan? {
        this.audioScan = ILASDKJianying.CreateAudioScan(this.config, this.modelManager, dbMgr)
        return this.audioScan
    }

    /**
     * Copies the bundled search model asset into the "search" workspace directory, which is later
     * passed to native code as search_model_path_.
     */
    private fun copySearchModels() {
        this.searchModelsPath = PathUtils.getWorkSpace("search")
        // Any exception is caught, so a failed copy does not stop init.
        runCatching {
            appContext.applicationContext.assets.open("js_clip128_v1.0.model").use { input ->
                FileOutputStream(File(searchModelsPath, "js_clip128_v1.0.model")).use { output ->
                    input.copy(output)
                }
            }
        }.onFailure {
            logger?.print(
                LogSeverity.kLogError.swigValue(),
                TAG,
                "copySearchModels failed!"
            )
        }
    }

    /**
     * Builds a new AIClipperScanner on every call, initialized with the shared native Config; it
     * throws IllegalStateException if init has not built that Config.
     */
    fun aiClipperScanApi(): ScanApi {
        val config = checkNotNull(this.config)
        return AIClipperScanner().apply { init(config) }
    }

    fun scanApi(): ScanApi {
        return this
    }

    fun searchApi(): SearchApi {
        return this
    }

    /**
     * Loading stops at the first failing module, and the method then returns false. Android Log is
     * used because the SDK logger does not exist yet at this point.
     */
    private fun loadLibraries(): Boolean {
        val result = runCatching {
            libraries.forEachIndexed { _, s -> Librarian.loadLibraryForModule(s, appContext) }
        }.onFailure {
            Log.e(TAG, "loadLibraries failed!!!, message: ${it.message}")
        }.onSuccess {
            Log.i(TAG, "loadLibraries success!!!")
        }
        return result.isSuccess
    }

    /**
     * Copies every ILAConfig setting into a native Config and stores it in this.config for the
     * scanners, the database and the model download.
     */
    @Throws(IOException::class)
    private fun initConfig(config: ILAConfig) {
        val sdkConfig = Config(config.algorithmScene)
        sdkConfig.app_id_ = config.appId
        sdkConfig.app_name_ = config.appName
        sdkConfig.app_version_ = config.appVersion
        sdkConfig.device_id_ = config.deviceId
        sdkConfig.device_name_ = config.deviceName
        sdkConfig.device_type_ = config.deviceType
        sdkConfig.is_rough = config.extractVideoIsRough
        sdkConfig.cv_thread_num_ = config.cvThreadNum
        sdkConfig.decode_queue_length_ = config.decodeQueueLength
        sdkConfig.video_max_frame_ = config.videoMaxFrame
        sdkConfig.frame_height_ = config.videoFrameHeight
        sdkConfig.frame_width_ = config.videoFrameWidth
        // Takes the parent directory of a database file path, which is the app's databases
        // directory, and adds a trailing separator.
        context.getDatabasePath("foo").parentFile.let {
            sdkConfig.db_path_ = it?.canonicalPath + File.separator
        }
        sdkConfig.search_model_path_ = searchModelsPath + File.separator
        sdkConfig.auto_trigger_scan_ = config.autoTriggerScan
        sdkConfig.model_cache_dir_ = config.modelCacheDir
        sdkConfig.enable_strategy_ = config.enableStrategy
        // The Kotlin maps are copied entry by entry into native string maps.
        sdkConfig.audio_algorithm_model_path = StringStringMap().apply {
            config.audioAlgorithmModelPath.forEach { (key, value) ->
                this.put(key, value)
            }
        }
        sdkConfig.lens_algorithm_model_path = StringStringMap().apply {
            config.lensAlgorithmModelPath.forEach { (key, value) ->
                this.put(key, value)
            }
        }
        sdkConfig.lens_algorithm_cache_dir = config.lensAlgorithmCacheDir
        sdkConfig.hw_decode = config.hwDecode
        sdkConfig.ai_clipper_skip_cnt = config.aiClipperDetectInterval
        sdkConfig.sim_threshold = config.similarityThres
        this.config = sdkConfig
    }

    /**
     * Wraps the host-supplied delegates for native use and registers the logger, event and monitor
     * wrappers globally.
     */
    private fun initDelegates(config: ILAConfig) {
        logger = Logger(config.loggerDelegate)
        teaHelper = TeaHelper(config.teaDepend)
        monitorHelper = MonitorHelper(config.monitorDepend)
        modelManager = ModelManager(config.algorithmModelDepend, ModelCallbackProxy(config.modelCallback))

        ILASDKJianying.UpdateLoggerDelegate(logger) // update global logger delegate here
        ILASDKJianying.UpdateTeaDelegate(teaHelper)
        ILASDKJianying.UpdateMonitorDelegate(monitorHelper)
    }

    /**
     * Deletes each native object that was created; fields that are still null are skipped.
     */
    fun release() {
        config?.delete()
        scan?.delete()
        audioScan?.delete()
        dbMgr?.delete()
        logger?.delete()
        teaHelper?.delete()
        monitorHelper?.delete()
        assetCmp?.delete()
        extractFrameStrategy?.delete()
        modelManager?.delete()
        Log.i(TAG, "ILASDK release")
    }

    /**
     * The video and audio scanners start in separate IO coroutines, so the call returns at once
     * and neither scanner waits for the other. The stop, resume and pause methods below follow the
     * same pattern.
     */
    override fun beginScan() {
        GlobalScope.launch(Dispatchers.IO + globalExceptionHandler) { checkNotNull(this@ILASDKImpl.scan).BeginScan() }
        GlobalScope.launch(Dispatchers.IO + globalExceptionHandler) { checkNotNull(this@ILASDKImpl.audioScan).BeginScan() }
    }

    override fun stopScan() {
        GlobalScope.launch(Dispatchers.IO + globalExceptionHandler) { checkNotNull(this@ILASDKImpl.scan).StopScan() }
        GlobalScope.launch(Dispatchers.IO + globalExceptionHandler) { checkNotNull(this@ILASDKImpl.audioScan).StopScan() }
    }

    override fun resumeScan() {
        GlobalScope.launch(Dispatchers.IO + globalExceptionHandler) { checkNotNull(this@ILASDKImpl.scan).ResumeScan() }
        GlobalScope.launch(Dispatchers.IO + globalExceptionHandler) { checkNotNull(this@ILASDKImpl.audioScan).ResumeScan() }
    }

    override fun pauseScan() {
        GlobalScope.launch(Dispatchers.IO + globalExceptionHandler) { checkNotNull(this@ILASDKImpl.scan).PauseScan() }
        GlobalScope.launch(Dispatchers.IO + globalExceptionHandler) { checkNotNull(this@ILASDKImpl.audioScan).PauseScan() }
    }

    /**
     * Does nothing if the model manager is missing; otherwise it downloads into the configured
     * model cache directory under the configured model name.
     */
    override fun downloadModels() {
        modelManager?.downloadModels(config!!.model_cache_dir_, config!!.model_name_, null, null)
    }

    /**
     * Maps the native integer status to an enum. A missing model manager or any unrecognized code
     * maps to kILAModelDownloadFailure; for example, a status equal to
     * kILAModelDownloading.swigValue() returns kILAModelDownloading.
     */
    override fun modelVerify(): ILASDKError {
        val modelManager = modelManager?.VerifyIntegrity()
        return when (modelManager ?: ILASDKError.kILAModelDownloadFailure.swigValue()) {
            ILASDKError.kILASucc.swigValue() -> ILASDKError.kILASucc
            ILASDKError.kILAModelDownloadFailure.swigValue() -> ILASDKError.kILAModelDownloadFailure
            ILASDKError.kILAModelDownloading.swigValue() -> ILASDKError.kILAModelDownloading
            ILASDKError.kILAModelInvalidate.swigValue() -> ILASDKError.kILAModelInvalidate
            else -> ILASDKError.kILAModelDownloadFailure
        }
    }

    /**
     * Starts native CV recognition of the assets. Progress goes straight to onProgress, and
     * completion goes through a wrapper that forwards it to onFinish.
     */
    override fun scanAssets(
        assets: AssetVector,
        onProgress: ScanProgress,
        onFinish: ScanFinish,
        priority: ScanPriority,
        isIncrease: Boolean,
        extractFrameScene: ExtractFrameScene,
        algorithmScene: AlgorithmScene,
        saveDB: Boolean
    ) {
        // Forwards the result to the caller first, then removes the three registered objects from
        // GlobalManager, so the registration lasts exactly until the scan finishes.
        val scanFinishSwig = object : ScanFinish() {
            override fun onFinish(code: Int, result: StringVector, failed: StringIntMap) {
                onFinish.onFinish(code, result, failed)
                GlobalManager.remove(onProgress, onFinish, this)
            }
        }
        // Registration happens before the native call, so it is already in place if the native
        // side finishes quickly.
        GlobalManager.insert(onProgress, onFinish, scanFinishSwig)
        checkNotNull(scan).CVRecognize(
            assets,
            onProgress,
            scanFinishSwig,
            extractFrameScene,
            priority,
            isIncrease,
            saveDB,
            algorithmScene
        )
    }

    /**
     * Same flow as the other overload, but it reports progress through AutoCutScanProgress and
     * always passes true for the save-to-database argument.
     */
    override fun scanAssets(
        assets: AssetVector,
        onProgress: AutoCutScanProgress,
        onFinish: ScanFinish,
        priority: ScanPriority,
        isIncrease: Boolean,
        extractFrameScene: ExtractFrameScene,
        algorithmScene: AlgorithmScene
    ) {
        val scanFinishSwig = object : ScanFinish() {
            override fun onFinish(code: Int, result: StringVector, failed: StringIntMap) {
                onFinish.onFinish(code, result, failed)
                GlobalManager.remove(onProgress, onFinish, this)
            }
        }
        GlobalManager.insert(onProgress, onFinish, scanFinishSwig)
        checkNotNull(scan).CVRecognize(
            assets,
            onProgress,
            scanFinishSwig,
            extractFrameScene,
            priority,
            isIncrease,
            true,
            algorithmScene
        )
    }

    /**
     * Audio counterpart of scanAssets. It runs on the audio scanner and uses the same register,
     * forward and remove pattern around the finish callback.
     */
    override fun scanAudio(assets: AudioAssetVector, onProgress: AudioScanProgress, onFinish: AudioScanFinish, priority: ScanPriority, isIncrease: Boolean, saveDB: Boolean) {
        val scanFinishSwig = object : AudioScanFinish() {
            override fun onFinish(code: Int, result: StringVector, failed: StringIntMap) {
                onFinish.onFinish(code, result, failed)
                GlobalManager.remove(onProgress, onFinish, this)
            }
        }
        GlobalManager.insert(onProgress, onFinish, scanFinishSwig)
        checkNotNull(audioScan).DoAudioAlgorithm(
            assets,
            onProgress,
            scanFinishSwig,
            priority,
            isIncrease,
            saveDB
        )
    }

    /**
     * Copies the Kotlin list into a native StringVector before querying.
     */
    override fun queryScanResult(mediaIds: List<String>): StringScanResultVectorMap {
        val mediaIds_ = StringVector()
        mediaIds_.addAll(mediaIds)
        return checkNotNull(scan).QueryScanResult(mediaIds_)
    }

    override fun queryAssets(assetIds: StringVector): AssetVector {
        return checkNotNull(scan).QueryAsset(assetIds)
    }

    override fun queryTag(tagType: TagType): TagVector {
        return checkNotNull(scan).QueryTag(tagType)
    }

    override fun queryFace(faceIds: StringVector): FaceVector {
        TODO("Not implement")
    }

    override fun queryAssetIdsByTagId(tagId: String, tagType: TagType): StringVector {
        return checkNotNull(scan).QueryAssetIdsByTagId(tagId, tagType)
    }

    override fun getModelVersion(modelType: ModelType): String {
        return checkNotNull(scan).GetAlgorithmModelVersion(modelType)
    }

    override fun getModelName(modelType: ModelType): String {
        return checkNotNull(scan).GetAlgorithmModelName(modelType)
    }

    /**
     * Runs face detection on one decoded image. The wrapper forwards hasFace and then drops its
     * GlobalManager registration. The Boolean returned is the scanner's immediate answer, separate
     * from the callback.
     */
    override fun doFaceRecognize(
        image: DecodeImageBuffer,
        onResult: FaceRecognizeCallback
    ): Boolean {
        val callback = object : FaceRecognizeCallback() {
            override fun onResult(hasFace: Boolean) {
                onResult.onResult(hasFace)
                GlobalManager.remove(onResult, this)
            }
        }
        GlobalManager.insert(onResult, callback)
        return checkNotNull(scan).doIndependentFaceRecognize(image, callback)
    }

    /**
     * Clusters the given assets using the feature arrays supplied by the caller. The cluster map
     * may be null, and it reaches the callback unchanged together with the error code.
     */
    override fun doSimilarityCluster(
        assetIds: StringVector,
        similarityFeatures: UInt8VectorVectorVector,
        callback: SimilarityCallback
    ): Boolean {
        val resultWrapper = object : SimilarityCallback() {
            override fun onResult(errCode: Int, cluster: StringIntVectorMap?) {
                callback.onResult(errCode, cluster)
                GlobalManager.remove(callback, this)
            }
        }
        GlobalManager.insert(callback, resultWrapper)
        return checkNotNull(scan).doIndependentSimilarity(assetIds, similarityFeatures, resultWrapper)
    }

    /**
     * Runs audio event detection on the file between startTime and endTime.
     */
    override fun runAudioAED(
        file: String,
        model: String,
        configJson: String,
        startTime: Long,
        endTime: Long,
        callback: AudioAEDCallback,
        supportBreakWhenVoiceDetected: Boolean
    ) {
        // Only the final result releases the registration. Cancel checks and progress are passed
        // through with their Boolean answers, so native code can poll them many times while the
        // request is still registered.
        val callbackProxy = object : AudioAEDCallback() {
            override fun onAudioAEDResult(retCode: Int, result: String?) {
                callback.onAudioAEDResult(retCode, result)
                GlobalManager.remove(callback, this)
            }

            override fun onAEDCancelCheck(): Boolean {
                return callback.onAEDCancelCheck()
            }

            override fun onAEDProgress(progress: Double): Boolean {
                return callback.onAEDProgress(progress)
            }
        }
        GlobalManager.insert(callback, callbackProxy)
        checkNotNull(scan).runAudioAed(
            file,
            model,
            configJson,
            startTime,
            endTime,
            callbackProxy,
            supportBreakWhenVoiceDetected
        )
    }

    /**
     * Requests waveform data for a time range of the file. As with AED, the cancel check passes
     * through and only the data callback ends the registration.
     */
    override fun runAudioWave(
        file: String,
        startTime: Long,
        endTime: Long,
        callback: AudioWaveCallback
    ) {
        val callbackProxy = object : AudioWaveCallback() {
            override fun onAudioWaveData(
                retCode: Int,
                sampleRate: Int,
                waveData: FloatVector?,
                duration: Long
            ) {
                callback.onAudioWaveData(retCode, sampleRate, waveData, duration)
                GlobalManager.remove(callback, this)
            }

            override fun onAudioWaveCancelCheck(): Boolean {
                return callback.onAudioWaveCancelCheck()
            }
        }
        GlobalManager.insert(callback, callbackProxy)
        checkNotNull(scan).runAudioWave(
            file,
            startTime,
            endTime,
            callbackProxy
        )
    }

    /**
     * Looks up a stored clip result by asset, time range and type, with a tolerance value passed
     * through unchanged; the result may be null.
     */
    override fun queryClipResult(
        assetId: String,
        startTime: Long,
        endTime: Long,
        type: Int,
        tolerant: Long
    ): ScanResult? {
        return checkNotNull(scan).queryClipResult(assetId, startTime, endTime, type, tolerant)
    }

    /**
     * Persists one clip result for the same key fields used by queryClipResult and returns the
     * scanner's success flag.
     */
    override fun saveClipResult2DB(
        assetId: String,
        startTime: Long,
        endTime: Long,
        type: Int,
        result: ScanResult,
    ): Boolean {
        return checkNotNull(scan).saveClipResult2DB(assetId, startTime, endTime, type, result)
    }

    /**
     * Forwards the event to the tracking delegate; this does nothing if init has not yet created
     * it.
     */
    fun onEventV3(event: String, param: JSONObject?) {
        teaHelper?.onEventV3(event, param)
    }

    fun monitorStatusAndEvent(serviceName: String, status: Int, category: JSONObject?, metric: JSONObject?, extraLog: JSONObject?) {
        monitorHelper?.monitorStatusAndEvent(serviceName, status, category, metric, extraLog)
    }

    /**
     * Appends video tables, video indexes, audio tables and audio indexes to the vector, in that
     * order.
     */
    private fun initTables(tables: StringVector) {
        (ILASDKJianying.ScanDBTableList() +
            ILASDKJianying.ScanDBTableIndex() +
            ILASDKJianying.AudioScanDBTableList() +
            ILASDKJianying.AudioScanDBTableIndex()).forEach { tables.add(it) }
    }

    override fun releaseMultiBach() {
        checkNotNull(scan).releaseMultiBach()
    }

    /**
     * Uses a safe call, so it does nothing when no scanner exists, while neighbouring methods
     * throw IllegalStateException in that case.
     */
    override fun releaseBach() {
        scan?.releaseBach()
    }

    override fun reject() {
        checkNotNull(scan).reject()
    }

    override fun accept() {
        checkNotNull(scan).accept()
    }

    /**
     * The native side signals completion through result(), which the proxy passes on as onResult
     * before unregistering both objects.
     */
    override fun cancel(callback: ScanCancel) {
        val callbackProxy = object : ScanCancel() {
            override fun result() {
                callback.onResult()
                GlobalManager.remove(callback, this)
            }
        }
        GlobalManager.insert(callback, callbackProxy)
        checkNotNull(scan).cancel(callbackProxy)
    }

    override fun removeFaceVerifyInAssetScanAlgorithms(assetIds: StringVector) {
        checkNotNull(scan).RemoveFaceVerifyInAssetScanAlgorithms(assetIds)
    }
}
