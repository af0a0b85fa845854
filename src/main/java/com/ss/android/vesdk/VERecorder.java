package com.ss.android.vesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import com.bef.effectsdk.message.MessageCenter;
import com.ss.android.medialib.camera.ImageFrame;
import com.ss.android.medialib.common.TouchType;
import com.ss.android.medialib.presenter.IStickerRequestCallback;
import com.ss.android.ttve.model.VEFrame;
import com.ss.android.ttve.model.VERenderContext;
import com.ss.android.ttve.monitor.ApplogUtils;
import com.ss.android.vesdk.audio.VEAudioCaptureListener;
import com.ss.android.vesdk.camera.ICameraCapture;
import com.ss.android.vesdk.camera.ICameraPreview;
import com.ss.android.vesdk.effect.IEffect;
import com.ss.android.vesdk.filterparam.VEEffectFilterParam;
import com.ss.android.vesdk.keyvaluepair.VEKeyValue;
import com.ss.android.vesdk.listener.VEDigitalManAudioInfoListener;
import com.ss.android.vesdk.listener.VEDigitalManFaceInfoListener;
import com.ss.android.vesdk.listener.VEDisplayParamsListener;
import com.ss.android.vesdk.model.VEBlendFrameParams;
import com.ss.android.vesdk.model.VEPrePlayParams;
import com.ss.android.vesdk.model.VEPrePlayStopParams;
import com.ss.android.vesdk.model.VERecordPerformanceData;
import com.ss.android.vesdk.render.VERenderSurfaceView;
import com.ss.android.vesdk.render.VERenderTextureView;
import com.ss.android.vesdk.render.VERenderView;
import com.ss.android.vesdk.runtime.VEDefaultRecorderResManager;
import com.ss.android.vesdk.runtime.VERecorderResManager;
import com.ss.android.vesdk.runtime.VERuntime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the ve recorder.
 **/
public class VERecorder {
    private static final String TAG = "VERecorder";

    /**
     * Audio and video track indices are separate numbering spaces, so CAMERA_TRACK_INDEX and
     * MIC_TRACK_INDEX can both be 0 without clashing.
     */
    public static final int CAMERA_TRACK_INDEX = 0;       // 摄像头的视频通道
    public static final int RECORD_TRACK_INDEX = 1;       // 录屏的视频通道
    public static final int MIC_TRACK_INDEX = 0;          // 麦克风的音频通道

    protected VERecorderResManager mResManager;

    protected TERecorderBase mRecorder;
    private VERuntime mVERuntime;

    /**
     * Creates a recorder with the default resource manager, which stores resource and data
     * of the recording in the working space.
     *
     * @param workSpace      : the working space that stores all resource and data
     * @param renderActivity the Activity the instance holds a reference
     * @param previewTexture SurfaceView used to preview
     */
    public VERecorder(String workSpace, Activity renderActivity, SurfaceView previewTexture) throws
            VEException {
        this(workSpace, renderActivity, new VERenderSurfaceView(previewTexture));
    }

    /**
     * Creates a recorder with the default resource manager, which stores resource and data
     * of the recording in the working space.
     *
     * @param workSpace      : the working space that stores all resource and data
     * @param renderActivity the Activity the instance holds a reference
     * @param previewTexture textureView used to preview
     */
    public VERecorder(String workSpace, Activity renderActivity, TextureView previewTexture) throws
            VEException {
        this(workSpace, renderActivity, new VERenderTextureView(previewTexture));
    }

    /**
     * Creates a recorder with the default resource manager, which stores resource and data
     * of the recording in the working space.
     *
     * @param workSpace      : the working space that stores all resource and data
     * @param renderContext  the Context the instance holds a reference
     * @param previewTexture SurfaceView used to preview
     */
    public VERecorder(String workSpace, Context renderContext, SurfaceView previewTexture) throws
            VEException {
        this(workSpace, renderContext, new VERenderSurfaceView(previewTexture));
    }

    /**
     * Creates a recorder with the default resource manager, which stores resource and data
     * of the recording in the working space.
     *
     * @param workSpace      : the working space that stores all resource and data
     * @param renderContext  the Context the instance holds a reference
     * @param previewTexture textureView used to preview
     */
    public VERecorder(String workSpace, Context renderContext, TextureView previewTexture) throws
            VEException {
        this(workSpace, renderContext, new VERenderTextureView(previewTexture));
    }

    /**
     * Creates a recorder with the default resource manager and without a render view.
     *
     * @param workSpace     : the working space that stores all resource and data
     * @param renderContext the Context the instance holds a reference
     */
    public VERecorder(String workSpace, Context renderContext) throws VEException {
        this(workSpace, renderContext, (VERenderView) null);
    }


    public VERecorder(String workSpace, Context renderContext, VERenderView verenderView)
            throws VEException {
        // TextUtils.isEmpty is true for both null and "", so an empty workspace string is rejected
        // with -100 as well, despite the message text.
        if (TextUtils.isEmpty(workSpace)) {
            throw new VEException(-100, "workSpace is null");
        }
        // The resource manager must be assigned before getTERecorder runs, because that factory
        // call reads this.mResManager; swapping these two lines would hand the factory a null
        // manager.
        this.mResManager = new VEDefaultRecorderResManager(workSpace);
        mVERuntime = VERuntime.getInstance();
        this.mRecorder = getTERecorder(renderContext, verenderView);
    }

    public VERecorder(VERecorderResManager resManager, Context renderContext) {
        this(resManager, renderContext, null);
    }

    public VERecorder(VERecorderResManager resManager, Context renderContext, VERenderView verenderView) {
        // Same ordering rule as the workspace constructor: mResManager is set first because
        // getTERecorder passes it to the factory. Here resManager is stored as given, with no
        // empty check.
        this.mResManager = resManager;
        mVERuntime = VERuntime.getInstance();
        this.mRecorder = getTERecorder(renderContext, verenderView);
    }

    /**
     * Init the Recorder
     *
     * @param cameraCapture        Camera attribute
     * @param videoEncodeSettings  Video encoding properties
     * @param audioEncodeSettings  Audio encoding properties
     * @param previewResolutionRet Preview resolution, the final resolution will be after init
     * @return error code, 0 if success, non-0 if failed
     **/
    public int init(ICameraCapture cameraCapture, VEVideoEncodeSettings videoEncodeSettings,
                    VEAudioEncodeSettings audioEncodeSettings, VEPreviewSettings previewResolutionRet) {
        int ret = -1;
        // The trace section opened here is closed in the finally block, so it ends even when the
        // NullPointerException is rethrown as a VEException.
        VETraceUtils.beginSection("VECamera-VERecorder-init");
        long startInitTime = System.currentTimeMillis();
        String segmentDirPath = mResManager.getSegmentDirPath();
        String detectModelsDir = this.mVERuntime.getEnv().getDetectModelsDir();
        try {
            // Any NullPointerException raised inside this try, including one from deep inside the
            // recorder's init, is reported as "VESDK need to be init".
            ret = mRecorder.init(cameraCapture, videoEncodeSettings, audioEncodeSettings,
                    previewResolutionRet, segmentDirPath, detectModelsDir);
            JSONObject params = new JSONObject();
            // The duration is measured in milliseconds around the recorder init alone. It is
            // logged whether init returned 0 or an error code.
            long durationTime = System.currentTimeMillis() - startInitTime;
            params.put("duration", durationTime);
            ApplogUtils.onEvent("vesdk_event_recorder_init", params, "performance");
        } catch (NullPointerException e) {
            throw new VEException(-1, "init failed: VESDK need to be init: "
                    + Log.getStackTraceString(e));
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            VETraceUtils.endSection();
        }
        return ret;
    }

    /**
     * Init the Recorder
     *
     * @param cameraAttribute      Camera attribute
     * @param videoEncodeSettings  Video encoding properties
     * @param audioEncodeSettings  Audio encoding properties
     * @param previewResolutionRet Preview resolution, the final resolution will be after init
     * @param enableBackgroundBlur Weather enable background blur
     * @return error code, 0 if success, non-0 if failed
     **/
    public int init(VECameraSettings cameraAttribute, VEVideoEncodeSettings videoEncodeSettings,
                    VEAudioEncodeSettings audioEncodeSettings, VEPreviewSettings previewResolutionRet,
                    boolean enableBackgroundBlur) throws VEException {
        String segmentDirPath = this.mResManager.getSegmentDirPath();
        int ret = -1;
        // Reading the detect-models directory inside the try means a missing runtime environment
        // is reported as a VEException, not a raw NullPointerException.
        try {
            String detectModelsDir = this.mVERuntime.getEnv().getDetectModelsDir();
            ret = mRecorder.init(cameraAttribute, videoEncodeSettings,
                    audioEncodeSettings, previewResolutionRet, segmentDirPath, detectModelsDir,
                    enableBackgroundBlur);
        } catch (NullPointerException e) {
            throw new VEException(-1, "init failed: VESDK need to be init: "
                    + Log.getStackTraceString(e));
        }
        return ret;
    }

    /**
     * Set Recorder Resource Manager
     *
     * @param resManager an instance of VERecorderResManager
     **/
    public int resetResManager(VERecorderResManager resManager) {
        // mResManager is replaced only when the recorder reports 0, so after a failed switch the
        // wrapper and the recorder still agree on the old manager.
        int ret = mRecorder.changeResManager(resManager);
        if (ret == 0) {
            this.mResManager = resManager;
        }
        return ret;
    }

    /**
     * Set camera properties after init.
     *
     * @param attribute Camera property
     **/
    public void attachCameraSettings(VECameraSettings attribute) {
        mRecorder.attachCameraSettings(attribute);
    }

    /**
     * Get current camera capture
     **/
    public ICameraCapture getCurrentCameraCapture() {
        return mRecorder.getCurrentCameraCapture();
    }

    /**
     * Switch the camera capture after init.
     *
     * @param cameraCapture you need to create an instance yourself
     **/
    public void attachCameraCapture(ICameraCapture cameraCapture) {
        mRecorder.attachCameraCapture(cameraCapture);
    }

    /**
     * Release the currently running camera.
     **/
    public ICameraCapture detachCameraCapture() {
        return mRecorder.detachCameraCapture();
    }

    public VERecorderResManager getResManager() {
        return this.mResManager;
    }

    /**
     * Get the current recording status.
     *
     * @see Status
     **/
    public int getRecordStatus() {
        return mRecorder.getRecordStatus();
    }

    /**
     * Enable audio recording
     *
     * @param enable Weather enable audio recording
     **/
    public void enableAudio(boolean enable) {
        mRecorder.enableAudio(enable);
    }

    /**
     * Start recording
     *
     * @param speed Record speed
     **/
    public int startRecord(float speed) {
        // Delegates with empty audio and music strings, so this variant logs through the
        // three-argument path.
        return startRecord("", "", speed);
    }

    /**
     * Start recording.
     *
     * @param audioFile The absolute path of local audio file
     * @param speed     Record speed
     **/
    public int startRecord(String audioFile, float speed) {
        VELogUtil.i(TAG, "startRecord in mp4 mode...");
        int ret = mRecorder.startRecord(audioFile, speed);
        JSONObject params = new JSONObject();
        try {
            params.put("speed", speed);
            params.put("resultCode", ret);
            // Both the sync and async start paths share the "start_record_async" event name, so
            // the log does not tell them apart.
            ApplogUtils.onEvent("vesdk_event_recorder_start_record_async", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Start record
     *
     * @param audioFile    The absolute path of local audio file
     * @param musicContent Cut music content, the json content
     * @param speed        Record speed
     **/
    public int startRecord(String audioFile, String musicContent, float speed) {
        Log.i(TAG, "TEKaraokeRecorder startRecord (this@" + System.identityHashCode(this) + ")"
                + ", timestamp=" + System.currentTimeMillis());
        int ret = mRecorder.startRecord(audioFile, musicContent, speed);
        JSONObject params = new JSONObject();
        try {
            params.put("speed", speed);
            params.put("resultCode", ret);
            ApplogUtils.onEvent("vesdk_event_recorder_start_record_async", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Start recording and return the record start result through callback
     *
     * @param speed    Record speed
     * @param callCall Record start result callback
     **/
    public void startRecordAsync(final float speed, final VEListener.VECallListener callCall) {
        // The wrapper logs the result first and then forwards it. A null callCall is allowed, and
        // the result is then only logged.
        VEListener.VECallListener innerCallback = new VEListener.VECallListener() {
            @Override
            public void onDone(int val) {
                JSONObject params = new JSONObject();
                try {
                    params.put("speed", speed);
                    params.put("resultCode", val);
                    ApplogUtils.onEvent("vesdk_event_recorder_start_record_async", params, "business");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callCall != null) {
                    callCall.onDone(val);
                }
            }
        };
        mRecorder.startRecordAsync(speed, innerCallback);
    }

    /**
     * Stop recording.
     **/
    public int stopRecord() {
        int ret = mRecorder.stopRecord();
        JSONObject params = new JSONObject();
        try {
            params.put("resultCode", ret);
            ApplogUtils.onEvent("vesdk_event_recorder_record_finish", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Stop recording.
     *
     * @param flush Whether to perform the codec related refresh operation without changing the settings
     **/
    public int stopRecord(boolean flush) {
        int ret = mRecorder.stopRecord(flush);
        JSONObject params = new JSONObject();
        try {
            params.put("resultCode", ret);
            ApplogUtils.onEvent("vesdk_event_recorder_record_finish", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Async stopping recording
     *
     * @param listener Result callback
     * @see #stopRecord()
     **/
    public void stopRecordAsync(final VEListener.VECallListener listener) {
        // The wrapper logs the stop result, then forwards it only when a listener was given.
        VEListener.VECallListener innerCallback = new VEListener.VECallListener() {
            @Override
            public void onDone(int val) {
                JSONObject params = new JSONObject();
                try {
                    params.put("resultCode", val);
                    ApplogUtils.onEvent("vesdk_event_recorder_record_finish", params, "business");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onDone(val);
                }
            }
        };
        mRecorder.stopRecordAsync(innerCallback);
    }

    /**
     * Get the end frame time after stopping recording.
     *
     * @return millisecond
     **/
    public long getEndFrameTime() {
        return mRecorder.getEndFrameTime();
    }

    /**
     * Get the segment frame time after stopping recording.
     *
     * @return microseconds
     **/
    public long getSegmentFrameTimeUS() {
        return mRecorder.getSegmentFrameTimeUS();
    }

    /**
     * Get the duration of the actual recording time
     *
     * @return microseconds
     **/
    public long getRealSegmentFrameTimeUS() {
        return mRecorder.getRealSegmentFrameTimeUS();
    }

    /**
     * Delete the last video clip.
     *
     * @throws VEException If not recording has been done
     **/
    public void deleteLastFrag() throws VEException {
        mRecorder.deleteLastFrag();
    }

    /**
     * Delete the last video clip asynchronously.
     *
     * @param listener: callback that returns deletion result
     **/
    public void deleteLastFrag(VEListener.VECallListener listener) {
        mRecorder.deleteLastFrag(listener);
    }

    /**
     * Empty all video clips.
     *
     * @throws VEException If not recording has been done.
     **/
    public void clearAllFrags() throws VEException {
        mRecorder.clearAllFrags();
    }

    /**
     * Set the maximum recording duration, video recording will automatically stop when the set length is exceeded
     *
     * @param millisecond ms
     **/
    public void setRecordMaxDuration(long millisecond) {
        // Converts milliseconds to microseconds. For example, 15000 ms becomes 15,000,000 µs.
        // Inputs above Long.MAX_VALUE / 1000 overflow silently.
        long microseconds = millisecond * 1000L;
        this.setRecordMaxDurationUS(microseconds);
    }

    /**
     * Set the maximum recording duration, video recording will automatically stop when the set length is exceeded
     *
     * @param microseconds us
     **/
    public void setRecordMaxDurationUS(long microseconds) {
        mRecorder.setRecordMaxDuration(microseconds);
    }

    /**
     * Feed self-collected video data to recorder
     *
     * @param frame One frame of data
     * @param ret   get frame settings
     **/
    public void renderFrame(VEFrame frame, VEGetFrameSettings ret) {
        mRecorder.renderFrame(frame, ret);
    }


    /**
     * Manually start camera preview.
     *
     * @param preview the camera preview
     **/
    public void startCameraPreview(ICameraPreview preview) {
        mRecorder.startCameraPreview(preview);
    }

    /**
     * Manually shut down the camera preview.
     **/
    public void stopCameraPreview() {
        mRecorder.stopCameraPreview();
    }

    /**
     * Start all collection
     *
     * @param surface Camera preview Surface, if not, call {@link VERecorder#changeSurface(Surface)}
     *                later to set it.
     **/
    public void startPreview(Surface surface) {
        mRecorder.startPreview(surface);
    }

    /**
     * Stop all collection
     **/
    public void stopPreview() {
        mRecorder.stopPreview();
    }

    /**
     * Asynchronously stop preview.
     *
     * @param listener  Stop result callback
     **/
    public void stopPreviewAsync(VEListener.VECallListener listener) {
        mRecorder.stopPreviewAsync(listener);
    }

    /**
     * Asynchronously stop preview.
     *
     * @param filp keep Weather to keep the reference, such as algorithm component and other data
     **/
    public void stopPreviewAsync(VEListener.VECallListener listener, boolean filp) {
        mRecorder.stopPreviewAsync(listener, filp);
    }

    /**
     * Notify the sdk of a new surface.
     **/
    public void changeSurface(Surface surface) {
        mRecorder.changeSurface(surface);
    }

    /**
     * Asynchronously changes the surface, you can pass the size of the surface.
     *
     * @param displayWidth  display surface width
     * @param displayHeight display surface height
     **/
    public void changeSurface(Surface surface, int displayWidth, int displayHeight) {
        mRecorder.changeSurface(surface, displayWidth, displayHeight);
    }

    /**
     * Synchronously changes the surface, you can pass the size of the surface.
     *
     * @param dispWidth  display surface width
     * @param dispHeight display surface height
     **/
    public void changeSurfaceSync(Surface surface, int dispWidth, int dispHeight) {
        mRecorder.changeSurfaceSync(surface, dispWidth, dispHeight);
    }

    /**
     * Set the microphone volume.
     *
     * @param attribute Volume properties
     **/
    public void setVolume(VEVolumeParam attribute) {
        mRecorder.setVolume(attribute);
    }

    /**
     * The method to add beauty effect.
     *
     * @param beautyFaceType: beauty face type
     * @param strBeautyFaceRes: beauty resource
     * @return result code
     **/
    public int setBeautyFace(int beautyFaceType, String strBeautyFaceRes) {
        VEKeyValue event = new VEKeyValue();
        event.add("iesve_verecorder_set_beauty_algorithm", beautyFaceType).add("old", 1);

        int ret = mRecorder.setBeautyFace(beautyFaceType, strBeautyFaceRes);
        try {
            JSONObject params = new JSONObject();
            // The beauty type is logged as a string, while resultCode stays numeric.
            params.put("beautyFaceType", String.valueOf(beautyFaceType));
            params.put("strBeautyFaceRes", strBeautyFaceRes);
            params.put("resultCode", ret);
            ApplogUtils.onEvent("vesdk_event_recorder_beauty_face", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Adjust the intensity of the beauty effect set by {@link #setBeautyFace(int, String)}.
     *
     * @param fSmoothIntensity: beauty smoothing intensity
     * @param fBrightenIntensity: beauty brightening intensity
     * @return result code
     **/
    public int setBeautyFaceIntensity(float fSmoothIntensity,
                                      float fBrightenIntensity) {
        int ret = mRecorder.setBeautyFaceIntensity(fSmoothIntensity, fBrightenIntensity);
        try {
            JSONObject params = new JSONObject();
            params.put("fSmoothIntensity", String.valueOf(fSmoothIntensity));
            params.put("fBrightenIntensity", String.valueOf(fBrightenIntensity));
            params.put("resultCode", ret);
            ApplogUtils.onEvent("vesdk_event_recorder_beauty_face_intensity", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Set face reshape effect
     *
     * @param strResPath Resource path
     * @param EyeIntensity Eye adjustment intensity
     * @param CutFaceIntensity Face intensity
     * @return result code
     **/
    public int setFaceReshape(String strResPath, float EyeIntensity, float CutFaceIntensity) {
        int ret = mRecorder.setFaceReshape(strResPath, EyeIntensity, CutFaceIntensity);
        try {
            JSONObject params = new JSONObject();
            params.put("strResPath", strResPath);
            params.put("fEyeIntensity", String.valueOf(EyeIntensity));
            params.put("fCheekIntensity", String.valueOf(CutFaceIntensity));
            params.put("resultCode", ret);
            ApplogUtils.onEvent("vesdk_event_recorder_face_reshape", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Set the strength of face thinning and large eye effect
     *
     * @param type     Element, defined in {@link com.ss.android.medialib.common.Constants}
     * @param strength intensity
     * @return result code
     **/
    public int setReshapeIntensity(int type, float strength) {
        return mRecorder.setReshapeIntensity(type, strength);
    }

    /**
     * Load and set face thinning and large eyes effect resources
     *
     * @param strResPath effect resources path
     * @return result code
     **/
    public int setReshapeResource(String strResPath) {
        return mRecorder.setReshapeResource(strResPath);
    }

    /**
     * Set the strength of face thinning and large eye effect in batches
     *
     * @param dict Element key:defined in {@link com.ss.android.medialib.common.Constants},
     * value: strength
     * @return result code
     **/
    public int setReshapeIntensityDict(Map<Integer, Float> dict) {
        return mRecorder.setReshapeIntensityDict(dict);
    }

    /**
     * Load effect resources and set effect strength
     *
     * @param resPath Resource path
     * @param dict Element key to strength
     * @return result code
     **/
    public int setReshapeParam(String resPath, Map<Integer, Float> dict) {
        return mRecorder.setReshapeParam(resPath, dict);
    }

    /**
     * Set makeup effects.
     *
     * @see #setFaceMakeUp(String)
     **/
    @Deprecated
    public int setFaceMakeUp(String strMakeupRes, float blendAlpha, float colorAlpha) {
        int ret = mRecorder.setFaceMakeUp(strMakeupRes, blendAlpha, colorAlpha);
        try {
            JSONObject params = new JSONObject();
            params.put("strResPath", strMakeupRes);
            params.put("fLipstickIntensity", String.valueOf(blendAlpha));
            params.put("fBlusherIntensity", String.valueOf(colorAlpha));
            params.put("resultCode", ret);

            ApplogUtils.onEvent("vesdk_event_recorder_face_make_up_intensity", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Set makeup effects by the absolute path of the make-up effect
     *
     * @param strMakeupRes Absolute path of the make-up resource
     * @return result code
     **/
    public int setFaceMakeUp(String strMakeupRes) {
        VELogUtil.i(TAG, "setFaceMakeUp: " + strMakeupRes);
        int ret = mRecorder.setFaceMakeUp(strMakeupRes);
        try {
            JSONObject params = new JSONObject();
            params.put("strResPath", strMakeupRes);
            params.put("resultCode", ret);

            ApplogUtils.onEvent("vesdk_event_recorder_face_make_up", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Set the beauty intensity.
     *
     * @param type     Beautify or reshaping type
     * @param strength beauty intensity
     * @return result code
     **/
    public int setBeautyIntensity(int type, float strength) {
        return mRecorder.setBeautyIntensity(type, strength);
    }

    /**
     * Set up effect enable.
     *
     * @param enableEffect Weather enable effect
     **/
    public void enableEffect(boolean enableEffect) {
        mRecorder.enableEffect(enableEffect);
    }

    /**
     * Get current video encoding settings
     **/
    public VEVideoEncodeSettings getVideoEncodeSettings() {
        return mRecorder.getVideoEncodeSettings();
    }

    /**
     * Change the video coding settings.
     **/
    public void changeVideoEncodeSettings(VEVideoEncodeSettings settings) {
        mRecorder.changeVideoEncodeSettings(settings);
    }

    /**
     * Set the effect
     *
     * @param stickerPath path of sticker
     * @param stickerId   the sticker id
     * @param stickerType the sticker type
     * @param needReload  weather reload this sticker resource
     * @return result code
     * @deprecated use {@link #switchEffect(VEEffectFilterParam)} instead
     **/
    @Deprecated
    public int switchEffect(String stickerPath, int stickerId, int stickerType, boolean needReload) {
        VEEffectFilterParam param = new VEEffectFilterParam();
        param.effectPath = stickerPath;
        param.stickerId = stickerId;
        param.reqId = stickerType;
        param.stickerTag = "";
        param.needReload = needReload;
        return switchEffect(param);
    }

    /**
     * Set the effect
     *
     * @param stickerPath path of sticker
     * @param stickerId   the sticker id
     * @param stickerType the sticker type
     * @param stickerTag  the tag of sticker
     * @return result code
     * @deprecated use {@link #switchEffect(VEEffectFilterParam)} instead
     **/
    @Deprecated
    public int switchEffectWithTag(String stickerPath, int stickerId, int stickerType, String stickerTag) {
        VEEffectFilterParam param = new VEEffectFilterParam();
        param.effectPath = stickerPath;
        param.stickerId = stickerId;
        // stickerType is carried in reqId.
        param.reqId = stickerType;
        param.stickerTag = stickerTag;
        return switchEffect(param);
    }

    /**
     * Set the effect
     *
     * @param stickerPath path of sticker
     * @param stickerId   the sticker id
     * @param stickerType the sticker type
     * @param needReload  weather reload this sticker resource
     * @param stickerTag  the tag of sticker
     * @return result code
     * @deprecated use {@link #switchEffect(VEEffectFilterParam)} instead
     **/
    @Deprecated
    public int switchEffectWithTag(String stickerPath, int stickerId, int stickerType, boolean needReload, String stickerTag) {
        VEEffectFilterParam param = new VEEffectFilterParam();
        param.effectPath = stickerPath;
        param.stickerId = stickerId;
        param.reqId = stickerType;
        param.stickerTag = stickerTag;
        param.needReload = needReload;
        // Loads the resource synchronously, unlike the four-argument overload, which leaves the
        // load mode at its default.
        param.isSyncLoadResource = true;
        return switchEffect(param);
    }


    /**
     * Set the effect and the composer node in the sticker
     *
     * @param stickerPath     path of sticker
     * @param stickerId       the sticker id
     * @param stickerType     the sticker type
     * @param stickerTag      the tag of sticker
     * @param nodes           the composer nodes
     * @param composerValues  the composer values
     * @return result code
     * @deprecated use {@link #switchEffect(VEEffectFilterParam)} instead
     **/
    @Deprecated
    public int switchEffectWithTagSync(String stickerPath, int stickerId, int stickerType,
                                       String stickerTag, String[] nodes, float[] composerValues) {
        VEEffectFilterParam param = new VEEffectFilterParam();
        param.effectPath = stickerPath;
        param.stickerId = stickerId;
        param.reqId = stickerType;
        param.stickerTag = stickerTag;
        param.composerTags = nodes;
        param.composerValues = composerValues;
        param.isSyncLoadResource = true;
        return switchEffect(param);
    }

    /**
     * Set the effect
     *
     * @param param effect parameters {@link VEEffectFilterParam}
     **/
    public int switchEffect(VEEffectFilterParam param) {
        return mRecorder.switchEffect(param);
    }

    /**
     * Callback for sticker request.
     *
     * @param callback: interface for sticker request
     **/
    public void setStickerRequestCallback(IStickerRequestCallback callback) {
        mRecorder.setStickerRequestCallback(callback);
    }

    /**
     * Release recorder
     **/
    public void onDestroy() {
        VELogUtil.w(TAG, "onDestroy...");
        // The recorder is destroyed first, while the resource manager it was created with is still
        // live, and only then is the manager released.
        if (mRecorder != null) {
            mRecorder.onDestroy();
        }
        if (this.mResManager != null) {
            this.mResManager.release();
        }
    }

    /**
     * Set the skin tone resource.
     *
     * @param res skin tone resource path
     * @return Refer to {@link com.ss.android.vesdk.TEResultCode}
     */
    public int setSkinTone(String res) {
        int result = mRecorder.setSkinTone(res);
        try {
            JSONObject params = new JSONObject();
            params.put("skinToneResPath", res);
            params.put("resultCode", String.valueOf(result));
            ApplogUtils.onEvent("vesdk_event_recorder_skintone", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Set the skin tone intensity.
     *
     * @param intensity skin tone intensity
     * @return Refer to {@link com.ss.android.vesdk.TEResultCode}
     */
    public int setSkinToneIntensity(float intensity) {
        int result = mRecorder.setSkinToneIntensity(intensity);
        JSONObject params = new JSONObject();
        try {
            params.put("intensity", intensity);
            params.put("resultCode", result);
            ApplogUtils.onEvent("vesdk_event_recorder_skintone_intensity", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Register the callback for algorithm results.
     *
     * @param effectAlgorithmCallback the algorithm result callback
     */
    public void regEffectAlgorithmCallback(final VEEffectAlgorithmCallback effectAlgorithmCallback) {
        mRecorder.regEffectAlgorithmCallback(effectAlgorithmCallback);
    }

    /**
     * UnRegister the callback
     */
    public void unregEffectAlgorithmCallback() {
        mRecorder.unregEffectAlgorithmCallback();
    }

    /**
     * Enable the new audio capture
     **/
    public void enableNewAudioCapture(boolean enableNewAudioRecorder) {
        mRecorder.enableNewAudioCapture(enableNewAudioRecorder);
    }

    /**
     * Enable effect bgm
     */
    public void setEffectBgmEnable(boolean isEnable) {
        mRecorder.setEffectBgmEnable(isEnable);
    }

    public void sendEffectMsg(int key, long arg1, long arg2, String msg) {
        mRecorder.sendEffectMsg(key, arg1, arg2, msg);
    }

    public void setEffectMessageListener(MessageCenter.Listener listener) {
        mRecorder.setEffectMessageListener(listener);
    }

    public void updateRotation(float deviceRoll, float devicePitch, float headingAngle) {
        mRecorder.updateRotation(deviceRoll, devicePitch, headingAngle);
    }

    public void addSlamDetectListener(VESlamDetectListener listener) {
        mRecorder.addSlamDetectListener(listener);
    }

    public void removeSlamDetectListener(VESlamDetectListener listener) {
        mRecorder.removeSlamDetectListener(listener);
    }

    public void setEffectSlamEnable(boolean isEnable) {
        mRecorder.setEffectSlamEnable(isEnable);
    }

    public int slamDeviceConfig(boolean is_get_acc, boolean is_get_gyr, boolean is_get_gra, boolean is_get_ori) {
        return mRecorder.slamDeviceConfig(is_get_acc, is_get_gyr, is_get_gra, is_get_ori);
    }

    /**
     * Call when user touches the preview
     *
     * @param x relative value
     * @param y relative value
     **/
    public int processTouchEvent(float x, float y) {
        return mRecorder.processTouchEvent(x, y);
    }

    /**
     * ingest sensor accelerometer data
     **/
    public int slamProcessIngestAcc(double x, double y, double z, double timestamp) {
        return mRecorder.slamProcessIngestAcc(x, y, z, timestamp);
    }

    /**
     * ingest sensor gyroscope data
     **/
    public int slamProcessIngestGyr(double x, double y, double z, double timestamp) {
        return mRecorder.slamProcessIngestGyr(x, y, z, timestamp);
    }

    /**
     * ingest sensor gravity data
     **/
    public int slamProcessIngestGra(double x, double y, double z, double timestamp) {
        return mRecorder.slamProcessIngestGra(x, y, z, timestamp);
    }

    /**
     * ingest sensor orientation data
     **/
    public int slamProcessIngestOri(double[] data, double timestamp) {
        return mRecorder.slamProcessIngestOri(data, timestamp);
    }

    /**
     * Touch events
     *
     * @see TouchType
     **/
    public interface TouchEvent extends TouchType {

    }

    /**
     * Gesture types
     **/
    public interface GestureType {
        int UNKNOWN = 0;
        int TAP = 1;
        int PAN = 2;
        int ROTATE = 3;
        int SCALE = 4;
        int LONG_PRESS = 5;
    }

    /**
     * Call when user touches the preview
     *
     * @param x relative value
     * @param y relative value
     **/
    @Deprecated
    public int slamProcessTouchEvent(float x, float y) {
        // Kept for compatibility; it behaves exactly like processTouchEvent.
        return processTouchEvent(x, y);
    }

    /**
     * Touch event for slam function
     **/
    public int slamProcessTouchEventByType(int eventType, float x, float y, int numOfFinger) {
        return mRecorder.slamProcessTouchEventByType(eventType, x, y, numOfFinger);
    }

    /**
     * Pass the sliding data of the hand in the SLAM special effect to SLAM
     *
     * @param downX sliding start point x, mobile phone relative points
     * @param downY sliding start point y, mobile phone relative points
     * @param offsetX sliding offset x, mobile phone relative points
     * @param offsetY sliding offset y, mobile phone relative points
     * @param speed sliding speed
     **/
    public int slamProcessPanEvent(float downX, float downY, float offsetX, float offsetY, float speed) {
        return mRecorder.slamProcessPanEvent(downX, downY, offsetX, offsetY, speed);
    }

    /**
     * Pass the scaling data of the gesture in the SLAM special effect to SLAM
     *
     * @param scale scale factor
     * @param speed scaling speed
     **/
    public int slamProcessScaleEvent(float scale, float speed) {
        return mRecorder.slamProcessScaleEvent(scale, speed);
    }

    /**
     * Pass the rotation data of the gesture in the SLAM special effect to SLAM
     *
     * @param rx radian
     * @param ry radian
     **/
    public int slamProcessRotationEvent(float rx, float ry) {
        return mRecorder.slamProcessRotationEvent(rx, ry);
    }

    /**
     * Pass the data of double-clicking the gesture in the SLAM effect to SLAM
     *
     * @param x relative point
     * @param y relative point
     **/
    public int slamProcessDoubleClickEvent(float x, float y) {
        return mRecorder.slamProcessDoubleClickEvent(x, y);
    }

    /**
     * Pass the input text and the selected range to SLAM
     *
     * @param start  the start of the string
     * @param end    the end of the string
     * @param extra  extra information
     **/
    public int slamSetInputText(String inputText, int start, int end, String extra) {
        return mRecorder.slamSetInputText(inputText, start, end, extra);
    }

    /**
     * Pass the notice of closing the keyboard input in the SLAM effect to SLAM
     **/
    public int slamNotifyHideKeyBoard(boolean isHide) {
        return mRecorder.slamNotifyHideKeyBoard(isHide);
    }

    /**
     * Current language environment
     **/
    public int slamSetLanguage(String language) {
        return mRecorder.slamSetLanguage(language);
    }

    /**
     * Set recognition interval
     **/
    public void setDetectInterval(int interval) {
        mRecorder.setDetectInterval(interval);
    }

    /**
     * Set the listener for available frames
     **/
    public void setOnFrameAvailableListenerExt(final OnFrameAvailableListenerExt listener) {
        mRecorder.setOnFrameAvailableListenerExt(listener);
    }

    public void setRenderCacheString(String tag, String value) {
        mRecorder.setRenderCacheString(tag, value);
    }

    /**
     * Handle audio playback during special effects rendering
     **/
    public void handleEffectAudioPlay(boolean isPlay) {
        mRecorder.handleEffectAudioPlay(isPlay);
    }

    public void setForceAlgorithmExecuteCount(int algorithmFlag) {
        mRecorder.setForceAlgorithmExecuteCount(algorithmFlag);
    }

    public void setLargeMattingModelEnable(boolean enable) {
        mRecorder.setLargeMattingModelEnable(enable);
    }

    public void setHandDetectLowpowerEnable(boolean enable) {
        mRecorder.setHandDetectLowpowerEnable(enable);
    }

    /**
     * Set the composer mode.
     **/
    public int setComposerMode(int mode, int onlyMakeup) {
        return mRecorder.setComposerMode(mode, onlyMakeup);
    }

    public int setComposerResourcePath(String path) {
        return mRecorder.setComposerResourcePath(path);
    }

    public int setMaleMakeupState(boolean isMale) {
        return mRecorder.setMaleMakeupState(isMale);
    }

    /**
     * Set the nodes of the composition effect
     *
     * @param nodes:   the path of the nodes
     * @param nodeNum: the number of the nodes
     **/
    public int setComposerNodes(String[] nodes, int nodeNum) {
        return mRecorder.setComposerNodes(nodes, nodeNum);
    }

    /**
     * Reload the nodes, add the new nodes and remove the old nodes
     *
     * @param nodes:       new node added
     * @param oldNodesNum: old node num
     **/
    public int reloadComposerNodes(String[] nodes, int oldNodesNum) {
        return mRecorder.reloadComposerNodes(nodes, oldNodesNum);
    }

    /**
     * Update the value of a single node of the composition effect
     *
     * @param node   the path of the node
     * @param key    the key of the node, such as whiten, enlarge_eye
     * @param tagIdx the value of the node
     **/
    public int updateComposerNode(String node, String key, float tagIdx) {
        int ret = mRecorder.updateComposerNode(node, key, tagIdx);
        try {
            JSONObject params = new JSONObject();
            params.put("path", node);
            params.put("nodeTag", key);
            params.put("nodeValue", String.valueOf(tagIdx));
            params.put("resultCode", String.valueOf(ret));
            ApplogUtils.onEvent("vesdk_event_recorder_composer", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Update the value of multiple nodes for the composition effect
     *
     * @param nodeNum : the number of the nodes
     * @param nodes   : the path of the nodes
     * @param keys    : the key of the nodes, such as whiten, enlarge_eye
     * @param tagIdxs : the values of the nodes
     * @return result code, -100 if the parameters don't match
     **/
    public int updateMultiComposerNodes(int nodeNum, String[] nodes, String[] keys, float[] tagIdxs) {
        // nodes.length is read before anything else, so a null nodes, keys or tagIdxs array throws
        // NullPointerException instead of returning -100. nodeNum itself is only checked for zero,
        // not against the array lengths.
        if (nodeNum == 0 || nodes.length != keys.length || keys.length != tagIdxs.length) {
            return -100;
        }
        return mRecorder.updateMultiComposerNodes(nodeNum, nodes, keys, tagIdxs);
    }

    /**
     * Set algorithm parameter key value pairs
     *
     * @param key   algorithm parameter key
     * @param value algorithm parameter value
     */
    public int setAlgorithmPreConfig(int key, int value) {
        return mRecorder.setAlgorithmPreConfig(key, value);
    }

    /**
     * Append mode composition sticker nodes
     *
     * @param nodes   the added node
     * @param nodeNum the number of the added node
     **/
    public int appendComposerNodes(String[] nodes, int nodeNum) {
        return mRecorder.appendComposerNodes(nodes, nodeNum);
    }

    /**
     * Remove the compositional stickers
     *
     * @param nodes   the removed node
     * @param nodeNum the number of the removed node
     **/
    public int removeComposerNodes(final String[] nodes, final int nodeNum) {
        return mRecorder.removeComposerNodes(nodes, nodeNum);
    }

    /**
     * Replace the compositional stickers
     *
     * @param oldNodes   the replaced node
     * @param oldNodeNum the number of the replaced node
     * @param newNodes   the replacement node
     * @param newNodeNum the number of the replacement node
     **/
    public int replaceComposerNodes(String[] oldNodes, int oldNodeNum, String[] newNodes, int newNodeNum) {
        return mRecorder.replaceComposerNodes(oldNodes, oldNodeNum, newNodes, newNodeNum);
    }

    /**
     * Set the nodes of the composition effect with tags.
     *
     * @param nodes:   the path of the nodes
     * @param nodeNum: the number of the nodes
     * @param keys:    the keys of the nodes
     **/
    public int setComposerNodesWithTag(String[] nodes, int nodeNum, String[] keys) {
        VEEffectParams params = new VEEffectParams();
        params.TYPE = (VEEffectParams.EFFECT_TYPE_SET_COMPOSER_WITH_TAG);
        params.intValueOne = (nodeNum);
        // Arrays.asList throws on a null array, so nodes and keys must both be non-null once
        // execution reaches the size check.
        params.stringArrayOne = (new ArrayList<>(Arrays.asList(nodes)));
        params.stringArrayTwo = (new ArrayList<>(Arrays.asList(keys)));
        VELogUtil.w(TAG, "setComposerNodesWithTag...");
        // Both lists must hold exactly nodeNum entries. For example, 3 nodes, 3 keys and nodeNum 2
        // are rejected with -100 and nothing reaches the recorder.
        if (params.stringArrayOne.size() != nodeNum || params.stringArrayTwo.size() != nodeNum) {
            VELogUtil.e(TAG, "Nodes size=" + params.stringArrayOne.size() + ", tags size=" + params.stringArrayTwo.size()
                    + ", but nodeNum=" + nodeNum);
            return -100;
        }
        int ret = mRecorder.setVEEffectParams(params);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("path", nodes != null ? Arrays.toString(nodes) : null);
            jsonObject.put("nodeTag", keys != null ? Arrays.toString(keys) : null);
            jsonObject.put("nodeValue", String.valueOf(nodeNum));
            jsonObject.put("resultCode", String.valueOf(ret));
            ApplogUtils.onEvent("vesdk_event_recorder_composer", jsonObject, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reload the nodes, add the new nodes and remove the old nodes
     *
     * @param nodes:       the added node
     * @param newNodesNum: the number of the added node
     * @param tags:        the keys of the added node
     **/
    public int reloadComposerNodesWithTag(String[] nodes, int newNodesNum, String[] tags) {
        VEEffectParams params = new VEEffectParams();
        params.TYPE = (VEEffectParams.EFFECT_TYPE_RELOAD_COMPOSER_WITH_TAG);
        params.intValueOne = (newNodesNum);
        params.stringArrayOne = (new ArrayList<>(Arrays.asList(nodes)));
        params.stringArrayTwo = (new ArrayList<>(Arrays.asList(tags)));
        VELogUtil.w(TAG, "reloadComposerNodes...");
        // This applies the same count rule as setComposerNodesWithTag: nodes and tags must each
        // have exactly newNodesNum entries, or the method returns -100.
        if (params.stringArrayOne.size() != newNodesNum || params.stringArrayTwo.size() != newNodesNum) {
            VELogUtil.e(TAG, "Nodes size=" + params.stringArrayOne.size() + ", tags size=" + params.stringArrayTwo.size()
                    + ", but nodeNum=" + newNodesNum);
            return -100;
        }
        return mRecorder.setVEEffectParams(params);
    }

    /**
     * Append mode composition sticker nodes
     *
     * @param nodes   the added node
     * @param nodeNum the number of the added node
     * @param tags    the keys of the added node
     **/
    public int appendComposerNodesWithTag(String[] nodes, int nodeNum, String[] tags) {
        VEEffectParams params = new VEEffectParams();
        params.TYPE = (VEEffectParams.EFFECT_TYPE_APPEND_COMPOSER_WITH_TAG);
        params.intValueOne = (nodeNum);
        params.stringArrayOne = (new ArrayList<>(Arrays.asList(nodes)));
        params.stringArrayTwo = (new ArrayList<>(Arrays.asList(tags)));
        VELogUtil.w(TAG, "appendComposerNodes...");
        // This applies the same count rule: nodes and tags must each have exactly nodeNum entries,
        // or the method returns -100.
        if (params.stringArrayOne.size() != nodeNum || params.stringArrayTwo.size() != nodeNum) {
            VELogUtil.e(TAG, "Nodes size=" + params.stringArrayOne.size() + ", tags size=" + params.stringArrayTwo.size()
                    + ", but nodeNum=" + nodeNum);
            return -100;
        }
        return mRecorder.setVEEffectParams(params);
    }

    /**
     * Replace the compositional stickers
     *
     * @param oldNodes     the replaced node
     * @param oldNodesNum: the number of the replaced node
     * @param oldTags:     the keys of the replaced node
     * @param newNodesNum: the number of the replacement node
     * @param newTags:     the keys of the replacement node
     **/
    public int replaceComposerNodesWithTag(String[] oldNodes, int oldNodesNum,
                                           String[] oldTags, int newNodesNum, String[] newTags) {
        VEEffectParams params = new VEEffectParams();
        params.TYPE = (VEEffectParams.EFFECT_TYPE_REPLACE_COMPOSER_WITH_TAG);
        // Unlike the other WithTag methods, no count check is made here; both counts are passed on
        // as given, with the new tags in the third list.
        params.intValueOne = (oldNodesNum);
        params.intValueTwo = (newNodesNum);
        params.stringArrayOne = (new ArrayList<>(Arrays.asList(oldNodes)));
        params.stringArrayTwo = (new ArrayList<>(Arrays.asList(oldTags)));
        params.stringArrayThree = (new ArrayList<>(Arrays.asList(newTags)));
        VELogUtil.w(TAG, "replaceComposerNodes...");
        return mRecorder.setVEEffectParams(params);
    }

    /**
     * Get the value of the node for the composition effect
     *
     * @param node: the path of the node
     * @param key:  the key of the node, such as whiten, enlarge_eye
     **/
    public float getComposerNodeValue(String node, String key) {
        return mRecorder.getComposerNodeValue(node, key);
    }

    public String getComposerNodePaths() {
        return mRecorder.getComposerNodePaths();
    }

    /**
     * Check if nodeTag is mutually exclusive in Tag of Node
     *
     * @param effect_folder node path
     * @param effect_tag Tag that needs to check for mutual exclusion
     * @return Integer array; {-1, 0} if an argument is null
     */
    public int[] checkComposerNodeExclusion(String effect_folder, String effect_tag) {
        // A null argument returns {-1, 0} without calling the recorder.
        if (effect_folder == null || effect_tag == null) {
            return new int[]{-1, 0};
        }

        return mRecorder.checkComposerNodeExclusion(effect_folder, effect_tag);
    }

    /**
     * Check whether the tag is mutually exclusive with another tag
     *
     * @param node_path node path
     * @param effect_tag tag to check for mutual exclusion
     * @param queryTag Another tag to query to see if it is mutually exclusive
     * @return Integer array; {-1, 0} if an argument is null
     */
    public int[] checkComposerNodeExclusion(String node_path, String effect_tag, String queryTag) {
        // A null argument returns {-1, 0} without calling the recorder.
        if (node_path == null || effect_tag == null || queryTag == null) {
            return new int[]{-1, 0};
        }

        return mRecorder.checkComposerNodeExclusion(node_path, effect_tag, queryTag);
    }

    /**
     * Animate an image to the preview
     *
     * @param id the id of the image
     * @param imagePath the Path of image
     * @return Refer to {@link com.ss.android.vesdk.TEResultCode}
     */
    public int animateImageToPreview(String id, String imagePath) {
        return animateImageToPreview(id, imagePath, false);
    }

    public int animateImagesToPreview(List<String> id, List<VEFrame> imageFrames) {
        return animateImagesToPreview(id, imageFrames, false);
    }

    public int animateImageToPreview(String id, String imagePath, boolean stable) {
        // Only null is rejected. An empty string is passed through to the recorder, and the log
        // text names it as the way to cancel.
        if (imagePath == null) {
            VELogUtil.e(TAG, "Illegal argument. imagePath can't be " + "null. Consider using empty string to cancel.");
            return -100;
        }
        return mRecorder.animateImageToPreview(id, imagePath, stable);
    }

    public int animateImagesToPreview(List<String> id, List<VEFrame> imageFrames, boolean stable) {
        return mRecorder.animateImagesToPreview(id, imageFrames, stable);
    }

    /**
     * This is called from the constructors, so an override in a subclass runs before that
     * subclass's own fields are assigned and must not depend on them.
     */
    protected TERecorderBase getTERecorder(Context context, VERenderView verenderView) {
        return TERecordFactory.create(context, this.mResManager, verenderView);
    }

    /**
     * Get a frame of the preview.
     *
     * @param settings the settings for getting frame data.
     */
    public int getPreviewFrame(VEGetFrameSettings settings) {
        // startTime is captured once, before the request is issued, so "total_cost" and "duration"
        // cover the time from this call to the callback, not just the callback itself.
        long startTime = System.currentTimeMillis();

        // The logging wrapper is built only when the caller supplied a frame callback. A null
        // callback leaves the settings untouched and nothing is logged.
        final VEGetFrameSettings.Builder builder = new VEGetFrameSettings.Builder(settings);
        final VEGetFrameSettings.IGetFrameCallback originalListener = settings.getGetFrameCallback();
        if (originalListener != null) {
            builder.setGetFrameCallback(new VEGetFrameSettings.IGetFrameCallback() {
                @Override
                public void onResult(int[] nativeTex, int targetTexId, int position) {
                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("capture_mode", String.valueOf(settings.getGetFrameType().ordinal()));
                    paramsMap.put("enable_effect", String.valueOf(settings.getEffectType().ordinal()));
                    paramsMap.put("camera_photo_size", settings.getTargetResolution().toString());
                    paramsMap.put("total_cost", String.valueOf(System.currentTimeMillis() - startTime));
                    // The caller's result is delivered before the info map, so an info callback
                    // always sees a frame that has already been handed out.
                    originalListener.onResult(nativeTex, targetTexId, position);
                    // 可视化logid数据回传
                    if (settings.getGetFrameOnInfoCallback() != null) {
                        settings.getGetFrameOnInfoCallback().onInfo(paramsMap);
                    }
                }

                @Override
                public void onResult(VEFrame frame, int resultCode) {
                    try {
                        JSONObject params = new JSONObject();
                        if (settings.getTargetResolution() != null) {
                            params.put("width", settings.getTargetResolution().width);
                            params.put("height", settings.getTargetResolution().height);
                        }
                        // Only NORMAL and HD capture modes record "is_effect" and "duration".
                        // Other modes log just the size and the result code.
                        if (settings.getGetFrameType().equals(VEGetFrameSettings.VEGetFrameType.NORMAL_GET_FRAME_MODE)
                                || settings.getGetFrameType().equals(VEGetFrameSettings.VEGetFrameType.HD_GET_FRAME_MODE)) {
                            params.put("is_effect", settings.getEffectType().equals(
                                    VEGetFrameSettings.VEGetFrameEffectType.NO_EFFECT));
                            params.put("duration", System.currentTimeMillis() - startTime);
                        }
                        params.put("resultCode", resultCode);
                        ApplogUtils.onEvent("vesdk_event_recorder_shot_screen", params, "business");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Forwarding happens after the try block, so a JSONException while logging
                    // never stops the frame from reaching the caller.
                    originalListener.onResult(frame, resultCode);
                }
            });
        }

        // When an origin-frame callback is set it takes precedence, and the plain getPreviewFrame
        // path is not used for that request.
        if (settings.getGetOriginFrameCallback() != null) {
            return mRecorder.getPreviewFrameWithOrigin(settings);
        }
        return mRecorder.getPreviewFrame(settings);
    }

    /**
     * Set the display settings.
     */
    public int setDisplaySettings(VEDisplaySettings params) {
        return mRecorder.setDisplaySettings(params);
    }

    /**
     * Get the display settings.
     */
    public VEDisplaySettings getDisplaySettings() {
        return mRecorder.getDisplaySettings();
    }


    /**
     * Set the background color
     *
     * @param r:     red value range: 0~255
     * @param g:     green value range: 0~255
     * @param b:     blue value range: 0~255
     * @param alpha: Transparency range: 0~255
     **/
    public void setBackground(final int r, final int g, final int b, final int alpha) {
        mRecorder.setBackground(r, g, b, alpha);
    }

    /**
     * Set display clear background color
     *
     * @param r:     red value range: 0~255
     * @param g:     green value range: 0~255
     * @param b:     blue value range: 0~255
     * @param alpha: Transparency range: 0~255
     */
    public void clearDisplayColor(int r, int g, int b, int alpha) {
        mRecorder.clearDisplayColor(r, g, b, alpha);
    }

    /**
     * Stop preview
     * isDrain: Whether the drained data is encoded
     */
    public int stopPreview(boolean isDrain) {
        return mRecorder.stopPreview(isDrain);
    }

    /**
     * Stop recording and return the recording result asynchronously
     *
     * @param listener Result callback
     **/
    public int stopRecord(final VEListener.VECallListener listener) {
        // The event logs the synchronous return value of stopRecord(listener), not the code later
        // passed to the listener. stopRecordAsync, by contrast, logs the value delivered to the
        // callback.
        int ret = mRecorder.stopRecord(listener);
        JSONObject params = new JSONObject();
        try {
            params.put("resultCode", ret);
            ApplogUtils.onEvent("vesdk_event_recorder_record_finish", params, "business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public IEffect getEffect() {
        return mRecorder.getEffect();
    }

    /**
     * Whether to return timestamp information for each frame
     *
     * @param enable: true means return, false means not return
     */
    public void enableTimestampCallback(boolean enable) {
        mRecorder.enableTimestampCallback(enable);
    }

    /**
     * Set exception callback
     *
     * @param callback: Error callback
     */
    public void setOnErrorListener(final VECommonCallback callback) {
        mRecorder.setOnErrorListener(callback);
    }

    /**
     * Set information callback
     *
     * @param callback: information callback
     */
    public void setOnInfoListener(VECommonCallback callback) {
        mRecorder.setOnInfoListener(callback);
    }

    /**
     * Set common callback
     *
     * @param callback: common callback
     */
    public void setCommonCallback(VECommonCallback callback) {
        mRecorder.setCommonCallback(callback);
    }

    /**
     * Add common callback
     *
     * @param callback: common callback
     */
    public void addCommonCallback(VECommonCallback callback) {
        mRecorder.addCommonCallback(callback);
    }


    /**
     * Remove the common callback
     *
     * @param callback: common callback
     **/
    public void removeCommonCallback(VECommonCallback callback) {
        mRecorder.removeCommonCallback(callback);
    }

    /**
     * Start pre-play before recording
     */
    public int startPrePlay(VEPrePlayParams prePlayParams) {
        return mRecorder.startPrePlay(prePlayParams);
    }

    /**
     * Pause pre-play
     */
    public int pausePrePlay() {
        return mRecorder.pausePrePlay();
    }

    /**
     * Stop pre-play asynchronously
     */
    public int stopPrePlay(VEListener.VECallListener listener) {
        // The single-argument form always stops pre-play asynchronously. Use the two-argument
        // overload for a synchronous stop.
        VEPrePlayStopParams params = new VEPrePlayStopParams.Builder()
                .setSync(false)
                .build();

        return stopPrePlay(listener, params);
    }

    /**
     * Stop pre-play
     */
    public int stopPrePlay(VEListener.VECallListener listener, VEPrePlayStopParams params) {
        return mRecorder.stopPrePlay(listener, params);
    }

    /**
     * Get the pre-play timestamp
     */
    public long getPrePlayTimeStamp() {
        return mRecorder.getPrePlayTimeStamp();
    }

    /**
     * Enable video file loop playback when recording
     */
    public void enableFollowingShotWindowLoopPlayWhenRecord(boolean enable) {
        mRecorder.enableFollowingShotWindowLoopPlayWhenRecord(enable);
    }

    public void setFollowingShotListener(VEListener.VEFollowingShotListener listener) {
    }

    /**
     * Initialize follow-up video preview area
     */
    public int initFollowingShotWindow(String videoPath, long startTime, long duration) {
        return mRecorder.initFollowingShotWindow(videoPath, startTime, duration);
    }

    /**
     * Notify that the camera preview surface changed
     */
    public void notifySurfaceChanged(int surfaceChanged, int width, int height, boolean isNewSurface) {
        mRecorder.notifySurfaceChanged(surfaceChanged, width, height, isNewSurface);
    }

    /**
     * Start following video rendering
     */
    public int startFollowingShotPreview() {
        return mRecorder.startFollowingShotPreview();
    }

    /**
     * Stop following video rendering
     */
    public void stopFollowingShotPreview() {
        mRecorder.stopFollowingShotPreview();
    }

    /**
     * Notify that the following shot surface changed
     */
    public void notifyFollowShotSurfaceChanged(Surface surface, int width, int height, boolean isNewSurface) {
        mRecorder.notifyFollowShotSurfaceChanged(surface, width, height, isNewSurface);
    }

    /**
     * Set rotation angle
     */
    public void setFollowShotDisplayDegree(int degree) {
        mRecorder.setFollowShotDisplayDegree(degree);
    }

    /**
     * Stop rendering
     *
     * @param destroySurface: Whether to destroy the surface of the player
     */
    public void stopRender(boolean destroySurface) {
        mRecorder.stopRender(destroySurface);
    }

    /**
     * Stop the following shot rendering
     *
     * @param release: Whether to release
     */

    public void stopFollowShowRender(boolean release) {
        mRecorder.stopFollowShowRender(release);
    }

    /**
     * Set the background color of the video rendering window; out-of-range values are only logged
     */
    public void setFollowingShotWindowsBackground(int bgR, int bgG, int bgB, int bgA) {
        // The valid range is 0..255 inclusive per channel. A value such as 256 is logged as
        // invalid but still forwarded unchanged.
        if (bgR < 0 || bgR > 255 || bgG < 0 || bgG > 255 || bgB < 0 || bgB > 255 || bgA < 0 || bgA > 255) {
            VELogUtil.e(TAG, "setFollowingShotWindowsBackground invalid param.");
        }

        mRecorder.setFollowingShotWindowsBackground(bgR, bgG, bgB, bgA);
    }

    /**
     * Press and hold algorithm mode
     *
     * @param count: the number of frames in which the algorithm continues
     *          to recognize each time the effect is removed
     */
    public void setForceAlgorithmEnableCount(int count) {
        mRecorder.setForceAlgorithmEnableCount(count);
    }

    /**
     * Initialize the debug settings
     */
    public void initDebugSettings(VEDebugSettings debugSettings) {
        // The settings are logged before init() runs, so the log shows their state as the caller
        // built them. init() must complete before they are handed to the recorder.
        VELogUtil.i(TAG, debugSettings.toString());
        debugSettings.init();
        mRecorder.setDebugSettings(debugSettings);
    }

    /**
     * Set the effect frame callback
     */
    public void setFrameEffectCallback(VEFrameEffectCallback callback) {
        mRecorder.setFrameEffectCallback(callback);
    }

    /**
     * Set external consumption of recorded audio data
     */
    public void setAudioCaptureListener(VEAudioCaptureListener listener) {
        mRecorder.setAudioCaptureListener(listener);
    }

    /**
     * Get the last performance data
     */
    public VERecordPerformanceData getLastPerformanceData() {
        return mRecorder.getLastPerformanceData();
    }

    /**
     * Set the display params listener
     */
    public void setDisplayParamsListener(VEDisplayParamsListener listener) {
        mRecorder.setDisplayParamsListener(listener);
    }

    /**
     * Set the blend frame params of the display
     */
    public void setDisplayBlendFrameParam(VEBlendFrameParams param) {
        mRecorder.setDisplayBlendFrameParam(param);
    }

    /**
     * Change recording content type
     */
    public void changeRecordContentType(VEPreviewSettings.VERecordContentType type) {
        mRecorder.changeRecordContentType(type);
    }

    /**
     * 外部录屏数据的输入
     */
    public interface OnPreviewDataCallbackListener {
        /**
         * @param frame the recording data
         */
        void onPreviewDataCallback(VEFrame frame);
    }


    /**
     * Register the preview data callback
     */
    public void setOnPreviewDataCallbackListener(OnPreviewDataCallbackListener listener) {
        VELogUtil.i(TAG, "setOnPreviewDataCallbackListener " + listener);
        mRecorder.setOnPreviewDataCallbackListener(listener);
    }

    /**
     * Enable the first frame to bypass the special effects
     */
    public void enableFirstFrameBypassEffectFrame(boolean enable) {
        mRecorder.enableFirstFrameBypassEffectFrame(enable);
    }

    /**
     * Get the video segment management interface
     */
    public IVERecorderModelControl getRecorderModelControl() {
        return mRecorder.getRecorderModelControl();
    }

    /**
     * Load a record draft
     */
    public int loadDraft(VERecordDraft draft) {
        return mRecorder.loadDraft(draft);
    }

    /**
     * Get the pre-play control interface
     */
    public IVERecorderPrePlayControl getRecorderPrePlayControl() {
        return mRecorder.getRecorderPrePlayControl();
    }

    /**
     * Get the scan control interface
     */
    public IVERecordScanControl getRecordScanControl() {
        return mRecorder.getRecordScanControl();
    }

    /**
     * proxy for take picture
     **/
    public interface OnPictureTakenProxyListener {
        ImageFrame proxy(int width, int height);
    }

    /**
     * set the proxy for taking pictures.
     **/
    public void setOnPictureTakenProxyListener(OnPictureTakenProxyListener listener) {
        mRecorder.setOnPictureTakenProxyListener(listener);
    }

    /**
     * Update the video decode chain by timeline
     */
    public void updateVideoDecodeChainByTimeline() {
        mRecorder.updateVideoDecodeChainByTimeline();
    }

    /**
     * Set the speed
     */
    public void setSpeed(final float value) {
        mRecorder.setSpeed(value);
    }

    /**
     * Gets the VERenderContext used by the recorder
     */
    public VERenderContext getCurVERenderContext() {
        return mRecorder.getCurVERenderContext();
    }

    /**
     * Get the record count
     */
    public int getRecordCount() {
        return mRecorder.getRecordCount();
    }

    /**
     * Get the audio consumer
     *
     * @return the audio capture listener
     */
    public VEAudioCaptureListener getAudioConsumer() {
        return mRecorder.getAudioConsumer();
    }

    /**
     * Set the digital human face resource path
     *
     * @param resourcePath: digital human face resource path
     */
    public void initDigitalManFaceDetect(String resourcePath) {
        mRecorder.initDigitalManFaceDetect(resourcePath);
    }

    /**
     * Set the digital human voice resource path
     *
     * @param resourcePath: digital human voice resource path
     */
    public void initDigitalManAudioDetect(String resourcePath) {
        mRecorder.initDigitalManAudioDetect(resourcePath);
    }

    /**
     * Enable facial key point detection
     *
     * @param enable: Do you need to enable digital human keypoint detection
     */
    public void enableDigitalManFaceDetect(boolean enable) {
        mRecorder.enableDigitalManFaceDetect(enable);
    }

    /**
     *  Enable speech analysis detection
     *
     *  @param enable: Do you need to enable speech analysis detection
     */
    public void enableDigitalManAudioDetect(boolean enable) {
        mRecorder.enableDigitalManAudioDetect(enable);
    }


    /**
     * Set callback listener for digital human face detection
     *
     * @param listener VEDigitalManFaceInfoListener
     */
    public void setDigitalManFaceInfoListener(VEDigitalManFaceInfoListener listener) {
        mRecorder.setDigitalManFaceInfoListener(listener);
    }


    /**
     * Set callback listener for speech analysis testing
     *
     * @param listener VEDigitalManAudioInfoListener
     */
    public void setDigitalManAudioInfoListener(VEDigitalManAudioInfoListener listener) {
        mRecorder.setDigitalManAudioInfoListener(listener);
    }

    @Deprecated
    public int clearDisplay(int effectType) {
        return 0;
    }

    public float getFilterIntensity(String filterPath) {
        return 0;
    }

    public int setFilter(String filterPath) {
        return 0;
    }

    public int setFilter(String filterPath, float intensity) {
        return 0;
    }

    private int setFilter(String filterPath, float intensity, boolean isEffectFilter) {
        return 0;
    }

    public void setFilter(String strFilterRes, String strFilterRes2, float value) {

    }

    public int setFilterNew(String strFilterRes, float intensity) {
        return 0;
    }

    public void setFilterNew(String strFilterRes, String key, float min, float max, float value) {

    }

    public int setSlamFace(Bitmap faceBitmap) {
        return 0;
    }

    public void chooseSlamFace(int index) {

    }

    public void setCustomVideoBg(String type, String alpha, String effectFolder) {

    }

    public void setVideoBgSpeed(double speed) {

    }

    public void setMusicNodes(String musicNodePath) {
    }

    public int stopPreviewParallel() {
        return 0;
    }

    public void pauseEffectAudio(boolean pause) {

    }

    /**
     *  disabled 设置智能场景识别(识别场景直接输出message给对应sticker)
     *  @param enable 是否开启
     * */
    public void enableSceneRecognition(boolean enable) {
    }

    /**
     *  disabled 设置智能贴纸识别(识别贴纸直接输出message给对应sticker)
     *  @param enable 是否开启
     * */
    public void enableStickerRecognition(boolean enable) {
    }

    //------------ DISABLED START 关键点算法相关 -----------------
    public void addLandMarkDetectListener(VELandMarkDetectListener detectListener) {
    }

    public void removeLandMarkDetectListener(VELandMarkDetectListener detectListener) {
    }

    public void clearLandMarkDetectListener() {

    }
    //------------ DISABLED END 关键点算法相关 -----------------


    public interface VEFrameEffectCallback {
        /**
         * @param nCallbackMode the callback mode
         */
        void onResult(long nCallbackMode);
    }

    /**
     * The recording status
     **/
    public static final class Status {
        //Not in any state
        public static final int IDLE = 0;
        //The initialization stage is completed
        public static final int INTED = 1;
        //The initialization phase is in progress
        public static final int RUNNING = 2;
        //Recording phase is in progress.
        public static final int RECORDING = 3;
        //Pure audio recording phase is in progress.
        public static final int PURE_AUDIO_RECORDING = 4;
    }

    public interface VEPreviewRadioListener {
        public static final int FIRST_FRAME_ON_SCREEN = 1;

        /**
         * Callback information
         *
         * @param radio The current screen ratio
         * @param frameIndex Currently rendering the frame index
         */
        void onInfo(VEPreviewRadio radio, int frameIndex);
    }

    public interface OnFrameAvailableListenerExt {
        void OnFrameAvailable(final VEFrame data);

        Config config();

        public static class Config {
            public enum ReqFrameStage {
                REQUEST_FRAME_STAGE_SOURCE,

                REQUEST_FRAME_STAGE_RENDERED
            }

            public int width = 0;
            public int height = 0;
            public VEFrame.ETEPixelFormat format = VEFrame.ETEPixelFormat.TEPixFmt_OpenGL_RGBA8;
            public ReqFrameStage requestFrameStage = ReqFrameStage.REQUEST_FRAME_STAGE_SOURCE;
            public boolean shouldFrameRendered;
        }
    }

    /**
     * 算法识别结果回调接口
     */
    public interface VEEffectAlgorithmCallback {
        // 目前已抛出的算法: 人脸:变量名：EFFECT_CALLBACK_FLAG_FACE， 人像抠图: EFFECT_CALLBACK_FLAG_PORTRAIT
        int FACE_DETECT = 1; //EFFECT_CALLBACK_FLAG_FACE
        /**
         * These are single-bit flags that can be ORed together. For example, FACE_DETECT | MATTING
         * = 3. The keys of the SparseArray passed to onResult are these flag values.
         */
        int MATTING = 1 << 1;//EFFECT_CALLBACK_FLAG_PORTRAIT
        int HAIR = 1 << 2;
        int  SLAM = 1 << 3;
        int BODY = 1 << 4;
        int FACE_TRACK = 1 << 5;
        int JOINT = 1 << 6; //增加人体2d关键点

        //Struct is pointer type, need to be premalloc before using
        //sparseArray include the key of EFFECT_CALLBACK_FLAG... (see above)
        //and the value is the pointer of the corresponding algorithm result struct.
        /**
         * 各个算法结构体，需要预分配内存
         *
         * @param sparseArray 结构体指针
         * @param timestamp   当前帧时间戳信息
         */
        void onResult(SparseArray<Long> sparseArray, float timestamp);
    }

    public interface VEFrameRenderCallback {

        void onResult(Bitmap data);

        void onState(int type);
    }

    public interface VESlamDetectListener{
        //is effect support Slam enabled
        void onSlam(boolean isSlamEnable);
    }

    /**
     * interface for ATZoom Event callback
     *
     */
    public interface VESATZoomListener {
        /**
         * ATZoom Event onChange
         * @param step :ATZoom step
         * @param timestamp the timestamp
         */
        public void onChange(int step, float timestamp);
    }

    /**
     * interface for Shader callback
     *
     */
    public interface VEShaderZoomListener {
        /**
         *
         * @param step : shader step
         *
         */
        public void getShaderStep(float step);
    }

    /**
     * Callback for camera zoom events.
     *
     */
    public static interface VECameraZoomListener{
        /**
         * return is support enable ShaderZoomListener;
         */
        public boolean enableSmooth();

        /**
         * callback for  Zoom factor
         * @param step : Current zoom level.
         * @param secondaryZoom : Current secondary zoom level.
         * @param isSmooth : Indicates whether the zoom will be smooth.
         */
        public void onChange(int step,float secondaryZoom, boolean isSmooth);

        /**
         * callback for camera zoom support info.
         * @param cameraType : the camera type
         * @param supportZoom : Whether zoom is supported.
         * @param supportSmooth : Whether smooth zoom is supported.
         * @param maxZoom : the maximum zoom value supported by the device.
         * @param ranges  : List of support zoom level.
         */
        public void onZoomSupport(int cameraType, boolean supportZoom, boolean supportSmooth, float maxZoom, List<Integer> ranges);
    }
}
