/*
 * Routes native ModelDelegate requests either to an injected IAlgorithmModelManagerDepend or to
 * its own default logic, and tracks the download and verification state of algorithm models. A
 * download starts in downloadModels. That method sets isDownloading, clears the cached
 * verification result and hands the work to impl or to DownloadableModelSupport. Each completion
 * or failure path rebuilds modelNameLocalModelInfoMap from disk, clears isDownloading, and then
 * reports through onModelDownloadComplete or onModelDownloadFail. Both of those call
 * VerifyIntegrity and onModelDownloadCheck. The default query methods only see models after a
 * download callback has filled the map.
 */
package com.bytedance.ilasdk.internal

import android.net.Uri
import android.util.Log
import com.bytedance.ilasdk.IAlgorithmModelManagerDepend
import com.bytedance.ilasdk.ModelCallback
import com.bytedance.ilasdk.jni.ILASDKError
import com.bytedance.ilasdk.jni.LogSeverity
import com.bytedance.ilasdk.jni.ModelDelegate
import com.bytedance.ilasdk.jni.ModelNameInfoVector
import com.bytedance.ilasdk.jni.ModelVector
import com.bytedance.ilasdk.jni.StringVector
import com.bytedance.ilasdk.jni.TeaEventName
import com.ss.android.ttve.monitor.ApplogUtils
import com.ss.android.ugc.effectmanager.DownloadableModelSupport
import com.ss.android.ugc.effectmanager.DownloadableModelSupportResourceFinder
import com.ss.android.ugc.effectmanager.algorithm.FetchResourcesListener
import com.ss.android.ugc.effectmanager.model.LocalModelInfo
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import org.json.JSONException
import org.json.JSONObject

/**
 * A null impl selects the built-in download and verification paths; a null modelCallback just
 * suppresses the forwarded notifications.
 */
internal class ModelManager(
    private val impl: IAlgorithmModelManagerDepend? = null,
    private val modelCallback:ModelCallbackProxy? = null
): ModelDelegate(), IAlgorithmModelManagerDepend, ModelCallback {

    /**
     * True from the start of downloadModels until a completion or failure callback clears it;
     * while set, both verification paths report kILAModelDownloading.
     */
    internal var isDownloading = false
    /**
     * Always replaced wholesale, never mutated in place: checkLocalExistModels rebuilds it and
     * modelVerify swaps in a pruned copy.
     */
    private var modelNameLocalModelInfoMap: Map<String, LocalModelInfo> = mapOf()
    /**
     * Once set, VerifyIntegrity returns success without touching disk; downloadModels resets it so
     * each new download is verified again.
     */
    private var hasVerifySuccess = false

    /**
     * Start of the current download, used to compute the cost reported in onModelDownloadCheck.
     */
    private var downloadModelStartTime  = 0L;

    /**
     * A null model_names makes the !! throw inside runCatching, so the failure is only logged and
     * no download starts.
     */
    override fun PreloadModels(model_path: String?, model_names: ModelNameInfoVector?) {
        runCatching {
            downloadModels(model_path.getOrDefault(), model_names!!)
        }.onFailure {
            Log.e("ModelManager", "PreloadModels failed model_path:${model_path}")
        }
    }

    /**
     * The order matters: an active download wins over everything, then a cached success skips the
     * disk check; any exception yields kILAModelInvalidate.
     */
    override fun VerifyIntegrity(): Int {
        return runCatching {
            if (isDownloading) {
                ILASDKError.kILAModelDownloading.swigValue()
            } else if (!hasVerifySuccess) {
                // 业务层实现了才使用否则走默认
                val modelVerify = impl?.modelVerify() ?: modelVerify()
                if (modelVerify == ILASDKError.kILASucc.swigValue()) {
                    hasVerifySuccess = true
                }
                modelVerify
            } else {
                ILASDKError.kILASucc.swigValue()
            }
        }.onFailure {
            Log.e("ModelManager", "VerifyIntegrity failed")
        }.getOrDefault(ILASDKError.kILAModelInvalidate.swigValue())
    }

    /**
     * Same delegation pattern as VerifyIntegrity, falling back to an empty ModelVector if either
     * implementation throws.
     */
    override fun ModelInfos(): ModelVector {
        return runCatching {
            impl?.modelInfos() ?: modelInfos()
        }.onFailure {
            Log.e("ModelManager", "ModelInfos failed")
        }.getOrDefault(ModelVector())
    }

    override fun AudioModelInfos(): ModelVector {
        return runCatching {
            impl?.audioModelInfos() ?: audioModelInfos()
        }.onFailure {
            Log.e("ModelManager", "AudioModelInfos failed")
        }.getOrDefault(ModelVector())
    }

    override fun LensModelInfos(): ModelVector {
        return runCatching {
            impl?.lensModelInfos() ?: lensModelInfos()
        }.onFailure {
            Log.e("ModelManager", "LensModelInfos failed")
        }.getOrDefault(ModelVector())
    }

    override fun JudgeUpdateAlgorithm(
        old_models: ModelVector,
        new_models: ModelVector
    ): StringVector {
        return runCatching {
            impl?.judgeUpdateAlgorithm(old_models, new_models) ?: judgeUpdateAlgorithm(
                old_models,
                new_models
            )
        }.onFailure {
            Log.e("ModelManager", "ModelInfos failed")
        }.getOrDefault(StringVector())
    }

    override fun downloadModels(
        modelPath: String,
        model_names: ModelNameInfoVector,
        onCompleteCallback: (() -> Unit)?,
        onFailedCallback: (() -> Unit)?
    ) {
        Log.d("ModelManager", "invoke PreloadModels, model_path=$modelPath, model_names=${model_names.map { it.model_name_ }}")
        downloadModelStartTime = System.currentTimeMillis()
        // Cleared before the download starts so the next VerifyIntegrity rechecks files instead of
        // trusting a result from before this download.
        hasVerifySuccess = false
        val requireModelNames = model_names.map { it.model_name_ }.toList()
        // The map is rebuilt and isDownloading cleared before onModelDownloadFail runs, because
        // that method calls VerifyIntegrity, which would otherwise report kILAModelDownloading or
        // stale models.
        val onFail: () -> Unit = {
            checkLocalExistModels(requireModelNames)
            isDownloading = false
            onModelDownloadFail()
            onFailedCallback?.invoke()
        }
        val onComplete: () -> Unit = {
            checkLocalExistModels(requireModelNames)
            isDownloading = false
            onModelDownloadComplete()
            onCompleteCallback?.invoke()
        }
        // Set only after both callbacks exist and just before the download is triggered.
        isDownloading = true
        if (impl == null) {
            triggerEPDownloadModels(requireModelNames, onComplete, onFail)
        } else {
            // An exception thrown synchronously by impl is routed to onFail, so the state is still
            // reset and listeners are still notified.
            try {
                impl.downloadModels(modelPath, model_names, onComplete, onFail)
            } catch (e: Exception) {
                Log.e("ModelManager", "impl downloadModels failed", e)
                onFail()
            }
        }
    }

    /**
     * Prunes entries whose file is gone and keeps the pruned map. Example: with models a, b and c
     * where c's file is missing, the first call drops c and returns kILAModelInvalidate. A second
     * call sees a and b intact and returns kILASucc.
     */
    override fun modelVerify(): Int {
        // 这里要拿一个copy出来
        val modelMap = modelNameLocalModelInfoMap.toMutableMap()
        // 模型全部校验成功才为true
        var checkResult = true
        // drop entries whose model file no longer exists on disk
        val iterator = modelMap.entries.iterator()
        while (iterator.hasNext()) {
            val path = iterator.next().value.uri.path?.getOrDefault() ?: ""
            if (!File(path).exists()) {
                iterator.remove()
                checkResult = false
            }
        }
        modelNameLocalModelInfoMap = modelMap
        // Checked in this order, so an ongoing download hides invalid files, and an empty map only
        // reports download failure when nothing was removed.
        return when {
            isDownloading -> ILASDKError.kILAModelDownloading.swigValue()
            !checkResult -> ILASDKError.kILAModelInvalidate.swigValue()
            modelMap.isEmpty() -> ILASDKError.kILAModelDownloadFailure.swigValue()
            else -> ILASDKError.kILASucc.swigValue()
        }
    }

    /**
     * Passes only for an existing regular file whose name embeds an MD5 that matches the hash of
     * its contents, compared case-insensitively.
     */
    private fun verifyFileIntegrity(path: String): Boolean {
        val file = File(path)
        if (!file.exists() || !file.isFile) return false

        val fileName = file.name
        // 解析文件名中的 MD5 部分
        val embeddedMd5 = extractOriginalMd5(fileName)
        if (embeddedMd5.isNullOrBlank()) return false

        val calculatedMd5 = calculateFileMd5(path)
        if (calculatedMd5.isNullOrBlank()) return false

        // 比较 MD5 值，忽略大小写
        return embeddedMd5.equals(calculatedMd5, ignoreCase = true)
    }

    private fun extractOriginalMd5(fileName: String): String? {
        // Lazily captures the text between the first "md5" (any case) and the next underscore,
        // e.g. "x_md5ab12_v.bin" gives "ab12"; returns null when there is no such match.
        val regex = """md5(.+?)_""".toRegex(RegexOption.IGNORE_CASE)
        return regex.find(fileName)?.groups?.get(1)?.value
    }

    /**
     * Streams the file in 8192-byte chunks and formats each digest byte as two lowercase hex
     * digits, giving a 32-character string; any exception yields null.
     */
    private fun calculateFileMd5(filePath: String): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(File(filePath)).use { fis ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (fis.read(buffer).also { bytesRead = it } != -1) {
                    digest.update(buffer, 0, bytesRead)
                }
            }
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Built from the current map, so the result is empty until a download callback has run
     * checkLocalExistModels.
     */
    override fun modelInfos(): ModelVector {
        return ModelVector(modelNameLocalModelInfoMap.toModelList())
    }

    override fun audioModelInfos(): ModelVector {
        return ModelVector(modelNameLocalModelInfoMap.toAudioModelList())
    }

    override fun lensModelInfos(): ModelVector {
        return ModelVector(modelNameLocalModelInfoMap.toLensModelList())
    }

    /**
     * Returns either an empty vector or the names of every new model. A larger new list always
     * counts as a change. Otherwise a change is a new name missing from the old list or one whose
     * md5 differs. Example: old [a:1, b:2] and new [a:1, b:3] gives [a, b]; old [a:1, b:2] and new
     * [a:1] gives nothing.
     */
    override fun judgeUpdateAlgorithm(
        oldModels: ModelVector,
        newModels: ModelVector
    ): StringVector {
        var modelChanged = false
        val res = StringVector()
        if (oldModels.size >= newModels.size) {
            // Keyed by name, so when a name repeats, the later entry's md5 is the one compared.
            val oldMap: MutableMap<String, String> = LinkedHashMap()
            for (model in oldModels) {
                oldMap[model.model_name_] = model.md5_
            }
            val newMap: MutableMap<String, String> = LinkedHashMap()
            for (model in newModels) {
                newMap[model.model_name_] = model.md5_
            }

            // 比较 md5 变化，有一个变化就更新
            for ((key, value) in newMap) {
                if (!oldMap.containsKey(key) || value != oldMap[key]) {
                    modelChanged = true
                    ILASDKImpl.logger?.Log(
                        LogSeverity.kLogDebug.swigValue(),
                        "judgeUpdateAlgorithm",
                        "new md5: $value old md5: ${oldMap[key]}"
                    )
                }
            }
        } else {
            ILASDKImpl.logger?.Log(
                LogSeverity.kLogDebug.swigValue(),
                "judgeUpdateAlgorithm",
                "old size: ${oldModels.size} new size: ${newModels.size}"
            )
            modelChanged = true
        }

        if (modelChanged) {
            res.addAll(newModels.map { it.model_name_ })
        }

        ILASDKImpl.logger?.Log(LogSeverity.kLogDebug.swigValue(), "judgeUpdateAlgorithm", res.toString())
        return res
    }


    /**
     * Does nothing when DownloadableModelSupport is not initialized. Otherwise every required name
     * gets an entry, even when finding its resource throws, so missing files are left for
     * modelVerify to prune.
     */
    private fun checkLocalExistModels(requireModelNames: List<String>): Boolean {
        return if (DownloadableModelSupport.isInitialized()) {
            modelNameLocalModelInfoMap = requireModelNames
                .associateWith {
                    runCatching {
                        Uri.parse(DownloadableModelSupportResourceFinder.findResourceUri(null, it))?.path ?: ""
                    }.getOrDefault("")
                }.mapValues {
                    LocalModelInfo.fromFile(it.value)
                }
            modelNameLocalModelInfoMap.isNotEmpty().also {
                Log.i("ModelManager", "check modelNameLocalModelInfoMap.isNotEmpty = $it")
            }
        } else {
            Log.e("ModelManager", "DownloadableModelSupport not inited!")
            false
        }
    }

    private fun triggerEPDownloadModels(
        requireModelNames: List<String>,
        onCompleteCallback: (() -> Unit)? = null,
        onFailedCallback: (() -> Unit)? = null

    ) {
        try {
            val start = System.currentTimeMillis()
            DownloadableModelSupport.getInstance().fetchResourcesWithModelNames(
                0,
                requireModelNames.toTypedArray(),
                object : FetchResourcesListener {
                    override fun onFailed(e: java.lang.Exception?) {
                        val cost = System.currentTimeMillis() - start
                        Log.e("ModelManager", "fetch model list failed!", e)
                        // The failure callback runs before VerifyIntegrity, so the logged
                        // error_code reflects the state after the map was rebuilt and
                        // isDownloading cleared.
                        onFailedCallback?.invoke()
                        try {
                            val json = JSONObject()
                            json.put("cost", cost);
                            json.put("error_code", VerifyIntegrity());
                            ApplogUtils.onEvent("vesdk_matin_model_download_event", json, "business");
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onSuccess() {
                        Log.i("ModelManager", "fetch model onSuccess")
                        Log.i("ModelManager", "callback invoke complete")
                        // The completion callback already clears isDownloading on the
                        // downloadModels path; the next line also covers callers that pass no
                        // callback.
                        onCompleteCallback?.invoke()
                        isDownloading = false
                        try {
                            val cost = System.currentTimeMillis() - start
                            Log.d("ModelManager", "model download cost $cost ms")
                            val json = JSONObject()
                            json.put("cost", cost);
                            json.put("error_code", 0);
                            ApplogUtils.onEvent("vesdk_matin_model_download_event", json, "business");
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Log.e("ModelManager", "download model list failed!!!")
            onFailedCallback?.invoke()
        }
    }

    /**
     * 模型下载完成
     */
    override fun onModelDownloadComplete() {
        modelCallback?.onModelDownloadComplete()
        // The code comes from VerifyIntegrity after the callbacks in downloadModels have reset the
        // state, so it reflects the models now on disk.
        onModelDownloadCheck(changeCodeToILASDKError(VerifyIntegrity()))
    }

    /**
     * 模型下载失败
     */
    override fun onModelDownloadFail() {
        modelCallback?.onModelDownloadFail()
        onModelDownloadCheck(changeCodeToILASDKError(VerifyIntegrity()))
    }

    /**
     * 模型下载校验
     */
    override fun onModelDownloadCheck(code:ILASDKError) {
        // The cost spans from the latest downloadModels call to this report, covering both the
        // download and the verification.
        val teaEventName: String = TeaEventName.getIla_download_model()
        val data: JSONObject = JSONObject()
                .put("code", code.swigValue())
                .put("cost", System.currentTimeMillis() - downloadModelStartTime)
        ILASDKImpl.onEventV3(teaEventName,data)
        modelCallback?.onModelDownloadCheck(code)
    }

    /**
     * Any integer outside the four known codes is folded into kILAModelDownloadFailure.
     */
    private fun changeCodeToILASDKError(code:Int):ILASDKError{
        return when (code) {
            ILASDKError.kILASucc.swigValue() -> ILASDKError.kILASucc
            ILASDKError.kILAModelInvalidate.swigValue() -> ILASDKError.kILAModelInvalidate
            ILASDKError.kILAModelDownloading.swigValue() -> ILASDKError.kILAModelDownloading
            ILASDKError.kILAModelDownloadFailure.swigValue() -> ILASDKError.kILAModelDownloadFailure
            else -> ILASDKError.kILAModelDownloadFailure
        }
    }

}
