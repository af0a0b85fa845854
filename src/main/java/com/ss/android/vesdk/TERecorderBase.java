/*
 * Holds the recorder state that VERecorder hands down for rendering, while subclasses implement
 * the abstract record engine methods. Most setters go through keep, which files the call's
 * arguments in one synchronized map under a kind key and replaces the previous entry of that kind;
 * getRenderState reads the entry back. Composer nodes live in a separate ordered map from node
 * path to tag values. setVEEffectParams dispatches to the set, reload, append and replace
 * operations on that map, and the update, value, path and exclusion methods query it. Encode
 * settings, display settings, the audio listener and the error, info and common callbacks sit in
 * plain fields.
 */
package com.ss.android.vesdk;

import android.content.Context;
import android.view.Surface;

import com.bef.effectsdk.message.MessageCenter;
import com.ss.android.medialib.presenter.IStickerRequestCallback;
import com.ss.android.ttve.model.VEFrame;
import com.ss.android.ttve.model.VERenderContext;
import com.ss.android.vesdk.audio.VEAudioCaptureListener;
import com.ss.android.vesdk.camera.ICameraCapture;
import com.ss.android.vesdk.camera.ICameraPreview;
import com.ss.android.vesdk.effect.IEffect;
import com.ss.android.vesdk.filterparam.VEEffectFilterParam;
import com.ss.android.vesdk.listener.VEDigitalManAudioInfoListener;
import com.ss.android.vesdk.listener.VEDigitalManFaceInfoListener;
import com.ss.android.vesdk.listener.VEDisplayParamsListener;
import com.ss.android.vesdk.model.VEBlendFrameParams;
import com.ss.android.vesdk.model.VEPrePlayParams;
import com.ss.android.vesdk.model.VEPrePlayStopParams;
import com.ss.android.vesdk.model.VERecordPerformanceData;
import com.ss.android.vesdk.render.VERenderView;
import com.ss.android.vesdk.runtime.VERecorderResManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A recorder behind VERecorder. Subclasses run the record engine (lifecycle, preview, record,
 * segments). This base keeps what VERecorder sets for the renderer: effect, composer, display,
 * gesture and follow-shot state and the listeners. The renderer that applies that state is native
 * and not part of this build, so a state call is accepted (0) and stays readable through
 * getRenderState until the next call of the same kind replaces it.
 */
public abstract class TERecorderBase {
    protected final Context mContext;
    /**
     * Set at construction and left for subclasses to use. It is the only one of the three fields
     * that is not final, so changeResManager implementations can swap it.
     */
    protected VERecorderResManager mResManager;
    protected final VERenderView mRenderView;

    /**
     * Holds the last arguments for each call kind. The key is usually the method name, but some
     * kinds are shared ("touch", "surface", "followShotPreview") or suffixed ("setBeautyIntensity"
     * plus the type). Every access synchronizes on this map.
     */
    private final Map<String, Object[]> mRenderState = new LinkedHashMap<>();
    /**
     * Maps each node path to its tag-to-value map in insertion order, so getComposerNodePaths
     * lists nodes in the order they were first added. Every access locks this map.
     */
    private final Map<String, Map<String, Float>> mComposerNodes = new LinkedHashMap<>();
    /**
     * Copy-on-write, so the list can be iterated while another thread adds or removes callbacks
     * without a ConcurrentModificationException.
     */
    protected final List<VECommonCallback> mCommonCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Single listeners that each set call replaces; passing null clears them.
     */
    protected VECommonCallback mErrorListener;
    protected VECommonCallback mInfoListener;
    /**
     * Kept in plain fields rather than in the render-state map, so getters return them typed and
     * without locking.
     */
    private VEVideoEncodeSettings mVideoEncodeSettings;
    private VEDisplaySettings mDisplaySettings;
    private VEAudioCaptureListener mAudioCaptureListener;

    protected TERecorderBase(Context context, VERecorderResManager resManager, VERenderView renderView) {
        mContext = context;
        mResManager = resManager;
        mRenderView = renderView;
    }

    // ---- the record engine ----
    public abstract int init(ICameraCapture cameraCapture, VEVideoEncodeSettings videoEncodeSettings, VEAudioEncodeSettings audioEncodeSettings, VEPreviewSettings previewSettings, String segmentDirPath, String detectModelsDir);
    /**
     * The two init variants differ in input: the one above takes a built camera capture, this one
     * takes camera settings plus a background-blur flag. Both return an int code.
     */
    public abstract int init(VECameraSettings cameraSettings, VEVideoEncodeSettings videoEncodeSettings, VEAudioEncodeSettings audioEncodeSettings, VEPreviewSettings previewSettings, String segmentDirPath, String detectModelsDir, boolean enableBackgroundBlur);
    public abstract int changeResManager(VERecorderResManager resManager);
    public abstract int getRecordStatus();
    public abstract void enableAudio(boolean enable);
    public abstract int startRecord(String audioFile, float speed);
    public abstract int startRecord(String audioFile, String musicContent, float speed);
    public abstract void startRecordAsync(float speed, VEListener.VECallListener listener);
    public abstract int stopRecord();
    public abstract int stopRecord(boolean flush);
    public abstract int stopRecord(VEListener.VECallListener listener);
    public abstract void stopRecordAsync(VEListener.VECallListener listener);
    public abstract long getEndFrameTime();
    public abstract long getSegmentFrameTimeUS();
    public abstract long getRealSegmentFrameTimeUS();
    public abstract void deleteLastFrag();
    public abstract void deleteLastFrag(VEListener.VECallListener listener);
    public abstract void clearAllFrags();
    public abstract void setRecordMaxDuration(long microseconds);
    public abstract int getRecordCount();
    public abstract void startCameraPreview(ICameraPreview preview);
    public abstract void stopCameraPreview();
    public abstract void startPreview(Surface surface);
    public abstract void stopPreview();
    public abstract int stopPreview(boolean isDrain);
    public abstract void stopPreviewAsync(VEListener.VECallListener listener);
    public abstract void stopPreviewAsync(VEListener.VECallListener listener, boolean keep);
    public abstract void onDestroy();
    public abstract IVERecorderModelControl getRecorderModelControl();
    public abstract IVERecorderPrePlayControl getRecorderPrePlayControl();

    // ---- render state ----
    protected int keep(String what, Object... args) {
        // Stores the varargs array as given and returns 0 unconditionally, so every setter built
        // on keep reports success. A later call with the same key overwrites the value, but the
        // LinkedHashMap keeps the key at its original position. A call with no extra arguments
        // stores an empty array, which still tells getRenderState that the call happened.
        synchronized (mRenderState) {
            mRenderState.put(what, args);
        }
        return 0;
    }

    /** The arguments of the last call of this kind (its method name), or null. */
    public Object[] getRenderState(String what) {
        // Returns the stored array itself, not a copy, so a caller's changes to it are seen by
        // later readers. Null means this kind was never kept. A kind cleared by passing (Object)
        // null comes back as a one-element array holding null.
        synchronized (mRenderState) {
            return mRenderState.get(what);
        }
    }

    public void attachCameraSettings(VECameraSettings attribute) { keep("attachCameraSettings", attribute); }
    /**
     * Reads slot 0 of the "cameraCapture" entry. The result is null both before any attach and
     * after a detach, because detach stores a one-element array holding null.
     */
    public ICameraCapture getCurrentCameraCapture() { Object[] s = getRenderState("cameraCapture"); return s == null ? null : (ICameraCapture) s[0]; }
    public void attachCameraCapture(ICameraCapture cameraCapture) { keep("cameraCapture", cameraCapture); }
    /**
     * Returns the capture attached before clearing it. The (Object) cast makes Java wrap null in a
     * one-element array; without it, null would be passed as the varargs array itself and stored
     * as the entry.
     */
    public ICameraCapture detachCameraCapture() { ICameraCapture c = getCurrentCameraCapture(); keep("cameraCapture", (Object) null); return c; }
    public void renderFrame(VEFrame frame, VEGetFrameSettings settings) { keep("renderFrame", frame, settings); }
    /**
     * All three surface methods share the "surface" key, so the latest call wins whether or not it
     * carried a size. A reader gets back either one value or three.
     */
    public void changeSurface(Surface surface) { keep("surface", surface); }
    public void changeSurface(Surface surface, int displayWidth, int displayHeight) { keep("surface", surface, displayWidth, displayHeight); }
    public void changeSurfaceSync(Surface surface, int dispWidth, int dispHeight) { keep("surface", surface, dispWidth, dispHeight); }
    public void setVolume(VEVolumeParam attribute) { keep("setVolume", attribute); }
    public int setBeautyFace(int beautyFaceType, String res) { return keep("setBeautyFace", beautyFaceType, res); }
    public int setBeautyFaceIntensity(float smooth, float brighten) { return keep("setBeautyFaceIntensity", smooth, brighten); }
    public int setFaceReshape(String res, float eye, float cheek) { return keep("setFaceReshape", res, eye, cheek); }
    /**
     * The type is folded into the key, so each reshape type keeps its own latest strength. For
     * example, calls with type 3 and then type 5 leave both "setReshapeIntensity3" and
     * "setReshapeIntensity5" in the map.
     */
    public int setReshapeIntensity(int type, float strength) { return keep("setReshapeIntensity" + type, strength); }
    public int setReshapeResource(String res) { return keep("setReshapeResource", res); }
    public int setReshapeIntensityDict(Map<Integer, Float> dict) { return keep("setReshapeIntensityDict", dict); }
    public int setReshapeParam(String res, Map<Integer, Float> dict) { return keep("setReshapeParam", res, dict); }
    public int setFaceMakeUp(String res, float blendAlpha, float colorAlpha) { return keep("setFaceMakeUp", res, blendAlpha, colorAlpha); }
    public int setFaceMakeUp(String res) { return keep("setFaceMakeUp", res); }
    /**
     * Keyed per type in the same way as setReshapeIntensity.
     */
    public int setBeautyIntensity(int type, float strength) { return keep("setBeautyIntensity" + type, strength); }
    public void enableEffect(boolean enable) { keep("enableEffect", enable); }
    public VEVideoEncodeSettings getVideoEncodeSettings() { return mVideoEncodeSettings; }
    /**
     * Stores the reference as given; getVideoEncodeSettings returns that same object.
     */
    public void changeVideoEncodeSettings(VEVideoEncodeSettings settings) { mVideoEncodeSettings = settings; }
    public int switchEffect(VEEffectFilterParam param) { return keep("switchEffect", param); }
    public void setStickerRequestCallback(IStickerRequestCallback callback) { keep("setStickerRequestCallback", callback); }
    public int setSkinTone(String res) { return keep("setSkinTone", res); }
    public int setSkinToneIntensity(float intensity) { return keep("setSkinToneIntensity", intensity); }
    public void regEffectAlgorithmCallback(VERecorder.VEEffectAlgorithmCallback callback) { keep("effectAlgorithmCallback", callback); }
    /**
     * Clears by storing {null} under the key that regEffectAlgorithmCallback fills, so the entry
     * stays present.
     */
    public void unregEffectAlgorithmCallback() { keep("effectAlgorithmCallback", (Object) null); }
    public void enableNewAudioCapture(boolean enable) { keep("enableNewAudioCapture", enable); }
    public void setEffectBgmEnable(boolean enable) { keep("setEffectBgmEnable", enable); }
    public void sendEffectMsg(int key, long arg1, long arg2, String msg) { keep("sendEffectMsg", key, arg1, arg2, msg); }
    public void setEffectMessageListener(MessageCenter.Listener listener) { keep("setEffectMessageListener", listener); }
    public void updateRotation(float roll, float pitch, float heading) { keep("updateRotation", roll, pitch, heading); }
    public void addSlamDetectListener(VERecorder.VESlamDetectListener listener) { keep("slamDetectListener", listener); }
    /**
     * The passed listener is not compared: any call stores {null} under the key that
     * addSlamDetectListener fills.
     */
    public void removeSlamDetectListener(VERecorder.VESlamDetectListener listener) { keep("slamDetectListener", (Object) null); }
    public void setEffectSlamEnable(boolean enable) { keep("setEffectSlamEnable", enable); }
    public int slamDeviceConfig(boolean acc, boolean gyr, boolean gra, boolean ori) { return keep("slamDeviceConfig", acc, gyr, gra, ori); }
    /**
     * Shares the "touch" key with slamProcessTouchEventByType, so the entry holds either {x, y} or
     * {x, y, eventType, fingers}, depending on which method ran last.
     */
    public int processTouchEvent(float x, float y) { return keep("touch", x, y); }
    public int slamProcessIngestAcc(double x, double y, double z, double timestamp) { return keep("slamAcc", x, y, z, timestamp); }
    public int slamProcessIngestGyr(double x, double y, double z, double timestamp) { return keep("slamGyr", x, y, z, timestamp); }
    public int slamProcessIngestGra(double x, double y, double z, double timestamp) { return keep("slamGra", x, y, z, timestamp); }
    /**
     * The double array is stored by reference, so the kept values change if the caller reuses that
     * array.
     */
    public int slamProcessIngestOri(double[] data, double timestamp) { return keep("slamOri", data, timestamp); }
    public int slamProcessTouchEventByType(int eventType, float x, float y, int fingers) { return keep("touch", x, y, eventType, fingers); }
    public int slamProcessPanEvent(float downX, float downY, float offsetX, float offsetY, float speed) { return keep("slamPan", downX, downY, offsetX, offsetY, speed); }
    public int slamProcessScaleEvent(float scale, float speed) { return keep("slamScale", scale, speed); }
    public int slamProcessRotationEvent(float rx, float ry) { return keep("slamRotation", rx, ry); }
    public int slamProcessDoubleClickEvent(float x, float y) { return keep("slamDoubleClick", x, y); }
    public int slamSetInputText(String text, int start, int end, String extra) { return keep("slamSetInputText", text, start, end, extra); }
    public int slamNotifyHideKeyBoard(boolean isHide) { return keep("slamNotifyHideKeyBoard", isHide); }
    public int slamSetLanguage(String language) { return keep("slamSetLanguage", language); }
    public void setDetectInterval(int interval) { keep("setDetectInterval", interval); }
    public void setOnFrameAvailableListenerExt(VERecorder.OnFrameAvailableListenerExt listener) { keep("setOnFrameAvailableListenerExt", listener); }
    /**
     * Each tag gets its own key under the "renderCache:" prefix. For example, tag "a" is read back
     * with getRenderState("renderCache:a").
     */
    public void setRenderCacheString(String tag, String value) { keep("renderCache:" + tag, value); }
    public void handleEffectAudioPlay(boolean isPlay) { keep("handleEffectAudioPlay", isPlay); }
    public void setForceAlgorithmExecuteCount(int flag) { keep("setForceAlgorithmExecuteCount", flag); }
    public void setLargeMattingModelEnable(boolean enable) { keep("setLargeMattingModelEnable", enable); }
    public void setHandDetectLowpowerEnable(boolean enable) { keep("setHandDetectLowpowerEnable", enable); }
    public int setComposerMode(int mode, int onlyMakeup) { return keep("setComposerMode", mode, onlyMakeup); }
    public int setComposerResourcePath(String path) { return keep("setComposerResourcePath", path); }
    public int setMaleMakeupState(boolean isMale) { return keep("setMaleMakeupState", isMale); }
    /**
     * The key is suffixed with the config key, so each config key keeps its own latest value.
     */
    public int setAlgorithmPreConfig(int key, int value) { return keep("setAlgorithmPreConfig" + key, value); }
    public void setBackground(int r, int g, int b, int alpha) { keep("setBackground", r, g, b, alpha); }
    public void clearDisplayColor(int r, int g, int b, int alpha) { keep("clearDisplayColor", r, g, b, alpha); }
    /**
     * Returns null here, as do getRecordScanControl and getCurVERenderContext; subclasses can
     * override these methods.
     */
    public IEffect getEffect() { return null; }
    public void enableTimestampCallback(boolean enable) { keep("enableTimestampCallback", enable); }
    /**
     * Shares the "prePlay" key with stopPrePlay, which replaces the entry with {null}.
     */
    public int startPrePlay(VEPrePlayParams params) { return keep("prePlay", params); }
    /**
     * Writes a separate "prePlayPaused" key and leaves the "prePlay" entry as it is.
     */
    public int pausePrePlay() { return keep("prePlayPaused", true); }
    /**
     * Clears the "prePlay" entry, then reports completion at once by calling onDone(0) on the
     * listener if one is given. The stop params are not stored.
     */
    public int stopPrePlay(VEListener.VECallListener listener, VEPrePlayStopParams params) { keep("prePlay", (Object) null); if (listener != null) listener.onDone(0); return 0; }
    /**
     * Returns 0 here.
     */
    public long getPrePlayTimeStamp() { return 0; }
    public void enableFollowingShotWindowLoopPlayWhenRecord(boolean enable) { keep("followShotLoop", enable); }
    public int initFollowingShotWindow(String videoPath, long startTime, long duration) { return keep("followShotWindow", videoPath, startTime, duration); }
    public void notifySurfaceChanged(int surfaceChanged, int width, int height, boolean isNewSurface) { keep("surfaceChanged", surfaceChanged, width, height, isNewSurface); }
    /**
     * startFollowingShotPreview, stopFollowingShotPreview and stopFollowShowRender share
     * "followShotPreview", storing {true}, {false} or {false, release}.
     */
    public int startFollowingShotPreview() { return keep("followShotPreview", true); }
    public void stopFollowingShotPreview() { keep("followShotPreview", false); }
    public void notifyFollowShotSurfaceChanged(Surface surface, int width, int height, boolean isNewSurface) { keep("followShotSurface", surface, width, height, isNewSurface); }
    public void setFollowShotDisplayDegree(int degree) { keep("followShotDegree", degree); }
    public void stopRender(boolean destroySurface) { keep("stopRender", destroySurface); }
    public void stopFollowShowRender(boolean release) { keep("followShotPreview", false, release); }
    public void setFollowingShotWindowsBackground(int r, int g, int b, int a) { keep("followShotBackground", r, g, b, a); }
    public void setForceAlgorithmEnableCount(int count) { keep("setForceAlgorithmEnableCount", count); }
    public void setDebugSettings(VEDebugSettings debugSettings) { keep("setDebugSettings", debugSettings); }
    public void setFrameEffectCallback(VERecorder.VEFrameEffectCallback callback) { keep("setFrameEffectCallback", callback); }
    /**
     * Held in a field rather than the render map; getAudioConsumer returns the same listener.
     */
    public void setAudioCaptureListener(VEAudioCaptureListener listener) { mAudioCaptureListener = listener; }
    public VEAudioCaptureListener getAudioConsumer() { return mAudioCaptureListener; }
    /**
     * Reads slot 0 of the "performance" entry and returns null while that entry is absent.
     */
    public VERecordPerformanceData getLastPerformanceData() { Object[] s = getRenderState("performance"); return s == null ? null : (VERecordPerformanceData) s[0]; }
    public void setDisplayParamsListener(VEDisplayParamsListener listener) { keep("setDisplayParamsListener", listener); }
    public void setDisplayBlendFrameParam(VEBlendFrameParams param) { keep("setDisplayBlendFrameParam", param); }
    public void changeRecordContentType(VEPreviewSettings.VERecordContentType type) { keep("recordContentType", type); }
    public void setOnPreviewDataCallbackListener(VERecorder.OnPreviewDataCallbackListener listener) { keep("setOnPreviewDataCallbackListener", listener); }
    public void enableFirstFrameBypassEffectFrame(boolean enable) { keep("enableFirstFrameBypassEffectFrame", enable); }
    public int loadDraft(VERecordDraft draft) { return keep("loadDraft", draft); }
    public IVERecordScanControl getRecordScanControl() { return null; }
    public void setOnPictureTakenProxyListener(VERecorder.OnPictureTakenProxyListener listener) { keep("setOnPictureTakenProxyListener", listener); }
    /**
     * Keeps an empty array, which records only that the call happened.
     */
    public void updateVideoDecodeChainByTimeline() { keep("updateVideoDecodeChainByTimeline"); }
    public void setSpeed(float value) { keep("setSpeed", value); }
    public VERenderContext getCurVERenderContext() { return null; }
    public void initDigitalManFaceDetect(String resourcePath) { keep("digitalManFaceRes", resourcePath); }
    public void initDigitalManAudioDetect(String resourcePath) { keep("digitalManAudioRes", resourcePath); }
    public void enableDigitalManFaceDetect(boolean enable) { keep("digitalManFace", enable); }
    public void enableDigitalManAudioDetect(boolean enable) { keep("digitalManAudio", enable); }
    public void setDigitalManFaceInfoListener(VEDigitalManFaceInfoListener listener) { keep("digitalManFaceListener", listener); }
    public void setDigitalManAudioInfoListener(VEDigitalManAudioInfoListener listener) { keep("digitalManAudioListener", listener); }
    /**
     * Keeps one entry per image id under "animateImage:" plus the id, so animating two ids keeps
     * both entries.
     */
    public int animateImageToPreview(String id, String imagePath, boolean stable) { return keep("animateImage:" + id, imagePath, stable); }
    public int animateImagesToPreview(List<String> ids, List<VEFrame> frames, boolean stable) { return keep("animateImages", ids, frames, stable); }
    public int getPreviewFrame(VEGetFrameSettings settings) { return keep("getPreviewFrame", settings); }
    public int getPreviewFrameWithOrigin(VEGetFrameSettings settings) { return keep("getPreviewFrameWithOrigin", settings); }
    /**
     * Stored directly, and the method always returns 0; getDisplaySettings returns the same
     * object.
     */
    public int setDisplaySettings(VEDisplaySettings settings) { mDisplaySettings = settings; return 0; }
    public VEDisplaySettings getDisplaySettings() { return mDisplaySettings; }

    // ---- listeners ----
    public void setOnErrorListener(VECommonCallback callback) { mErrorListener = callback; }
    public void setOnInfoListener(VECommonCallback callback) { mInfoListener = callback; }
    /**
     * Replaces all common callbacks with this one; passing null leaves the list empty.
     */
    public void setCommonCallback(VECommonCallback callback) { mCommonCallbacks.clear(); if (callback != null) mCommonCallbacks.add(callback); }
    /**
     * Ignores null and any callback already present by equals, so each callback is registered at
     * most once.
     */
    public void addCommonCallback(VECommonCallback callback) { if (callback != null && !mCommonCallbacks.contains(callback)) mCommonCallbacks.add(callback); }
    /**
     * Removes one matching entry; an unknown callback or null changes nothing.
     */
    public void removeCommonCallback(VECommonCallback callback) { mCommonCallbacks.remove(callback); }

    // ---- composer nodes: the node paths in order, each with its tag values ----
    public int setComposerNodes(String[] nodes, int nodeNum) {
        // Clears every node and its tag values, then adds the given nodes. Holding the lock across
        // both steps keeps readers from seeing the empty state in between. The lock is reentrant,
        // so appendComposerNodes can take it again.
        synchronized (mComposerNodes) {
            mComposerNodes.clear();
            return appendComposerNodes(nodes, nodeNum);
        }
    }

    public int reloadComposerNodes(String[] nodes, int oldNodesNum) {
        synchronized (mComposerNodes) {
            // Takes a snapshot of the current paths in insertion order, so the first oldNodesNum
            // of them can be removed while the map is being edited.
            List<String> old = new ArrayList<>(mComposerNodes.keySet());
            // Removes at most as many nodes as exist: oldNodesNum 5 with 2 nodes removes 2, and
            // zero or a negative count removes none.
            for (int i = 0; i < Math.min(oldNodesNum, old.size()); i++) {
                mComposerNodes.remove(old.get(i));
            }
            // Appends the whole array rather than a counted part. For example, with nodes a, b, c,
            // reloadComposerNodes({x}, 2) removes a and b and leaves c followed by x.
            return appendComposerNodes(nodes, nodes.length);
        }
    }

    public int appendComposerNodes(String[] nodes, int nodeNum) {
        synchronized (mComposerNodes) {
            // Stops at nodeNum or at the end of the array, whichever comes first; nodeNum 5 with
            // three paths adds three.
            for (int i = 0; i < nodeNum && i < nodes.length; i++) {
                // An existing path keeps its position and its tag values; only new paths get an
                // empty tag map, added at the end.
                if (!mComposerNodes.containsKey(nodes[i])) {
                    mComposerNodes.put(nodes[i], new LinkedHashMap<String, Float>());
                }
            }
        }
        // Returns 0 even when nothing was added.
        return 0;
    }

    public int removeComposerNodes(String[] nodes, int nodeNum) {
        synchronized (mComposerNodes) {
            // Paths that are not set are ignored; removing a node also drops its tag values.
            for (int i = 0; i < nodeNum && i < nodes.length; i++) {
                mComposerNodes.remove(nodes[i]);
            }
        }
        return 0;
    }

    public int replaceComposerNodes(String[] oldNodes, int oldNodeNum, String[] newNodes, int newNodeNum) {
        // One lock covers both the remove and the append, so no reader sees the old nodes gone
        // before the new ones arrive. A path present in both lists is re-added at the end with
        // empty tags.
        synchronized (mComposerNodes) {
            removeComposerNodes(oldNodes, oldNodeNum);
            return appendComposerNodes(newNodes, newNodeNum);
        }
    }

    /** Composer commands with tags (VEEffectParams.EFFECT_TYPE_*_COMPOSER_WITH_TAG). */
    public int setVEEffectParams(VEEffectParams params) {
        // stringArrayOne is converted before the switch, so it must be non-null for every TYPE,
        // including unknown ones.
        String[] one = params.stringArrayOne.toArray(new String[0]);
        switch (params.TYPE) {
            // In every case, intValueOne is the count for the first list.
            case VEEffectParams.EFFECT_TYPE_SET_COMPOSER_WITH_TAG:
                return setComposerNodes(one, params.intValueOne);
            case VEEffectParams.EFFECT_TYPE_RELOAD_COMPOSER_WITH_TAG:
                return reloadComposerNodes(one, params.intValueOne);
            case VEEffectParams.EFFECT_TYPE_APPEND_COMPOSER_WITH_TAG:
                return appendComposerNodes(one, params.intValueOne);
            case VEEffectParams.EFFECT_TYPE_REPLACE_COMPOSER_WITH_TAG:
                // the old nodes give way to the new ones; the new tags (third list) are kept for the renderer
                keep("replaceComposerTags", params.stringArrayThree, params.intValueTwo);
                // The old nodes come from stringArrayOne and intValueOne; the new ones come from
                // stringArrayTwo and intValueTwo.
                return replaceComposerNodes(one, params.intValueOne,
                        params.stringArrayTwo.toArray(new String[0]), params.intValueTwo);
            default:
                // Any unknown TYPE returns -100 and changes nothing.
                return -100;
        }
    }

    /** -100 when the node is not set. */
    public int updateComposerNode(String node, String key, float value) {
        synchronized (mComposerNodes) {
            // Only tags of a node that is set can be updated. A tag is created on its first update
            // and overwritten on later ones.
            Map<String, Float> tags = mComposerNodes.get(node);
            if (tags == null) {
                return -100;
            }
            tags.put(key, value);
            return 0;
        }
    }

    public int updateMultiComposerNodes(int nodeNum, String[] nodes, String[] keys, float[] values) {
        // Returns the last nonzero code, or 0 if every update succeeded, and a missing node does
        // not stop the rest. For example, nodes a (set), b (unset), c (set) return -100 with a and
        // c updated. keys and values are indexed by i, and each update takes the lock separately.
        int ret = 0;
        for (int i = 0; i < nodeNum && i < nodes.length; i++) {
            int r = updateComposerNode(nodes[i], keys[i], values[i]);
            if (r != 0) {
                ret = r;
            }
        }
        return ret;
    }

    /** 0 for a tag that the node has no value for. */
    public float getComposerNodeValue(String node, String key) {
        synchronized (mComposerNodes) {
            Map<String, Float> tags = mComposerNodes.get(node);
            // A missing node and a missing tag both read as 0, so neither can be told apart from a
            // stored 0.
            Float v = tags == null ? null : tags.get(key);
            return v == null ? 0f : v;
        }
    }

    /** The set node paths, separated by ';'. */
    public String getComposerNodePaths() {
        synchronized (mComposerNodes) {
            // Builds the list in insertion order: nodes a then b give "a;b", and no nodes give an
            // empty string.
            StringBuilder sb = new StringBuilder();
            for (String node : mComposerNodes.keySet()) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(node);
            }
            return sb.toString();
        }
    }

    /**
     * {0, n}: no exclusion is known without the effect resource's rules, which the native
     * renderer reads; n is the number of set nodes in the folder.
     */
    public int[] checkComposerNodeExclusion(String folder, String tag) {
        // Delegates with a null query tag.
        return checkComposerNodeExclusion(folder, tag, null);
    }

    public int[] checkComposerNodeExclusion(String folder, String tag, String queryTag) {
        int n = 0;
        synchronized (mComposerNodes) {
            for (String node : mComposerNodes.keySet()) {
                // Uses a plain string prefix test, so folder "beauty" also matches "beauty2/x",
                // and an empty folder counts every node.
                if (node.startsWith(folder)) {
                    n++;
                }
            }
        }
        // The first element is always 0. For example, nodes "beauty/a", "beauty/b" and "makeup/c"
        // with folder "beauty/" give {0, 2}.
        return new int[]{0, n};
    }
}
