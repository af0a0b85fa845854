/*
 * Recording moves through a status: IDLE becomes INTED on the first successful business init,
 * RUNNING when the preview starts or a record stops, and RECORDING when a record starts. It
 * returns to INTED when the preview stops and to IDLE on destroy. Each step changes the status
 * only when its call returns 0. Native code keeps the full list of recorded paths, while this
 * class keeps its own path and duration lists guarded by mSegmentPaths. mNativeSegmentCount marks
 * how many native paths have already been taken in, and durations come from the progress callback
 * that each started record installs.
 */
package com.ss.android.vesdk;

import android.content.Context;
import android.view.Surface;

import com.ss.android.ttve.nativePort.TEBundle;
import com.ss.android.vesdk.camera.ICameraCapture;
import com.ss.android.vesdk.camera.ICameraPreview;
import com.ss.android.vesdk.entities.VERecorderContext;
import com.ss.android.vesdk.internal.apiimpl.VERecordModelControl;
import com.ss.android.vesdk.internal.apiimpl.VERecorderBusiness;
import com.ss.android.vesdk.internal.jni.TERecordControlJNI;
import com.ss.android.vesdk.listener.RetCallback;
import com.ss.android.vesdk.listener.VERecordCallback;
import com.ss.android.vesdk.render.VERenderView;
import com.ss.android.vesdk.runtime.VERecorderResManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The recorder over the native engine: a recorder-business instance (VERecorderBusiness) runs the
 * preview, and its model control is the record control that TERecordControlJNI records segments
 * with. The segments recorded so far (paths and durations) are kept here in record order.
 */
public class TERecorder extends TERecorderBase {
    private static final String TAG = "TERecorder";

    private final VERecorderBusiness mBusiness;
    private final VERecordModelControl mModelControl;
    private final List<String> mSegmentPaths = new ArrayList<>();
    private final List<Long> mSegmentDurations = new ArrayList<>();
    /**
     * Volatile, so a status written on one thread is seen by getRecordStatus on another.
     */
    private volatile int mStatus = VERecorder.Status.IDLE;
    /**
     * Holds the latest duration in microseconds from the record progress callback.
     * nativeStopRecord uses it as each new segment's duration and then resets it to 0.
     */
    private volatile long mLastProgressUS;
    /**
     * Counts how many entries of the native path list have already been copied into mSegmentPaths.
     * It is reset to 0 only in onDestroy.
     */
    private int mNativeSegmentCount;
    /**
     * Stays 0 until setRecordMaxDuration is called, and is sent to native code as MaxDurationUS on
     * each start.
     */
    private long mMaxDurationUS;
    private boolean mEnableAudio = true;
    private String mDetectModelsDir;

    public TERecorder(Context context, VERecorderResManager resManager, VERenderView renderView) {
        super(context, resManager, renderView);
        // The business instance owns the preview and the camera client. Its model control supplies
        // the native handle that every TERecordControlJNI call gets.
        mBusiness = (VERecorderBusiness) VERecorderBusiness.newInternalInstance();
        mBusiness.addRecorderCommonCallBack(new VERecorderCommonCallBack() {
            @Override
            public void onError(int errorType, int errorCode, float value, String info) {
                dispatch(mErrorListener, errorType, errorCode, value, info);
            }

            @Override
            public void onInfo(int infoType, int errorCode, float value, String info) {
                dispatch(mInfoListener, infoType, errorCode, value, info);
            }
        });
        mModelControl = (VERecordModelControl) mBusiness.getRecorderModelControl();
    }

    /**
     * The type-specific listener, when set, is told first, then each common callback in list
     * order, all with the same four values.
     */
    private void dispatch(VECommonCallback listener, int type, int code, float value, String info) {
        if (listener != null) {
            listener.onCallback(type, code, value, info);
        }
        for (VECommonCallback callback : mCommonCallbacks) {
            callback.onCallback(type, code, value, info);
        }
    }

    /**
     * A 0 handle stands for a missing model control, and it is passed on to the native calls
     * unchanged.
     */
    private long recordControl() {
        return mModelControl == null ? 0 : mModelControl.getControlNativeHandle();
    }

    /**
     * Both init overloads and changeResManager come here. The detect-models dir and audio flag are
     * read at this moment, so enableAudio after init reaches the business only on a later init,
     * though every record start reads it.
     */
    private int initBusiness(String segmentDirPath) {
        VERecorderContext context = new VERecorderContext();
        context.segmentDirPath = segmentDirPath;
        context.detectModelsDir = mDetectModelsDir;
        context.enableAudio = mEnableAudio;
        int ret = mBusiness.init(context);
        // A re-init from RUNNING or INTED leaves the status unchanged; only IDLE moves to INTED.
        if (ret == 0 && mStatus == VERecorder.Status.IDLE) {
            mStatus = VERecorder.Status.INTED;
        }
        return ret;
    }

    @Override
    public int init(ICameraCapture cameraCapture, VEVideoEncodeSettings videoEncodeSettings, VEAudioEncodeSettings audioEncodeSettings, VEPreviewSettings previewSettings, String segmentDirPath, String detectModelsDir) {
        attachCameraCapture(cameraCapture);
        changeVideoEncodeSettings(videoEncodeSettings);
        mDetectModelsDir = detectModelsDir;
        return initBusiness(segmentDirPath);
    }

    @Override
    public int init(VECameraSettings cameraSettings, VEVideoEncodeSettings videoEncodeSettings, VEAudioEncodeSettings audioEncodeSettings, VEPreviewSettings previewSettings, String segmentDirPath, String detectModelsDir, boolean enableBackgroundBlur) {
        attachCameraSettings(cameraSettings);
        changeVideoEncodeSettings(videoEncodeSettings);
        keep("enableBackgroundBlur", enableBackgroundBlur);
        mDetectModelsDir = detectModelsDir;
        return initBusiness(segmentDirPath);
    }

    /** The segment folder can't change while recording (-101). */
    @Override
    public int changeResManager(VERecorderResManager resManager) {
        if (mStatus == VERecorder.Status.RECORDING) {
            return -101;
        }
        // The new resource manager is kept only after the business re-inits with its segment dir.
        // On a failing code, the old manager stays.
        int ret = initBusiness(resManager.getSegmentDirPath());
        if (ret == 0) {
            mResManager = resManager;
        }
        return ret;
    }

    @Override
    public int getRecordStatus() {
        return mStatus;
    }

    @Override
    public void enableAudio(boolean enable) {
        mEnableAudio = enable;
    }

    @Override
    public int startRecord(String audioFile, float speed) {
        return startRecord(audioFile, null, speed);
    }

    @Override
    public int startRecord(String audioFile, String musicContent, float speed) {
        // Clears any start callback an earlier startRecordAsync set. Here the result is returned
        // directly instead.
        TERecordControlJNI.setStartRecordRetCallback(null);
        return nativeStartRecord(audioFile, musicContent, speed);
    }

    @Override
    public void startRecordAsync(float speed, final VEListener.VECallListener listener) {
        // The result reaches the listener through the native start callback rather than a return
        // value. Audio file and music content are null on this path.
        TERecordControlJNI.setStartRecordRetCallback(new RetCallback() {
            @Override
            public void onDone(int ret) {
                if (listener != null) {
                    listener.onDone(ret);
                }
            }
        });
        nativeStartRecord(null, null, speed);
    }

    private int nativeStartRecord(String audioFile, String musicContent, float speed) {
        TEBundle bundle = TEBundle.obtain();
        bundle.setString("AudioFile", audioFile);
        bundle.setString("MusicContent", musicContent);
        bundle.setDouble("Speed", speed);
        // RecordedDurationUS is the sum of the kept segments, e.g. segments of 2,000,000 and
        // 1,500,000 us give 3,500,000. It is sent next to MaxDurationUS.
        bundle.setLong("MaxDurationUS", mMaxDurationUS);
        bundle.setLong("RecordedDurationUS", getRealSegmentFrameTimeUS());
        bundle.setBool("EnableAudio", mEnableAudio);
        // Each start installs a fresh progress listener, whose last reported duration becomes the
        // segment duration on stop. It is followed by the overload that takes the record-control
        // handle.
        TERecordControlJNI.setRecordCallback(new VERecordCallback() {
            @Override
            public void onRecordProgress(long duration) {
                mLastProgressUS = duration;
            }
        });
        TERecordControlJNI.setRecordCallback(recordControl());
        int ret = TERecordControlJNI.startRecord(recordControl(), bundle.getHandle());
        // The bundle is recycled once startRecord has returned, whatever the result.
        bundle.recycle();
        // The status turns RECORDING only on 0; a failing start keeps the earlier status.
        if (ret == 0) {
            mStatus = VERecorder.Status.RECORDING;
        }
        VELogUtil.i(TAG, "startRecord ret " + ret);
        return ret;
    }

    @Override
    public int stopRecord() {
        TERecordControlJNI.setStopRecordRetCallback(null);
        return nativeStopRecord();
    }

    /**
     * Behaves the same as stopRecord() whatever flush is.
     */
    @Override
    public int stopRecord(boolean flush) {
        return stopRecord();
    }

    @Override
    public int stopRecord(final VEListener.VECallListener listener) {
        // A null listener clears the stop callback, as the plain stopRecord does.
        TERecordControlJNI.setStopRecordRetCallback(listener == null ? null : new RetCallback() {
            @Override
            public void onDone(int ret) {
                listener.onDone(ret);
            }
        });
        return nativeStopRecord();
    }

    @Override
    public void stopRecordAsync(VEListener.VECallListener listener) {
        // Goes through stopRecord(listener), so it returns after the native stop call. The
        // listener gets the result through the stop callback.
        stopRecord(listener);
    }

    /** A stopped record adds the segment files that native code reports beyond those it reported before. */
    private int nativeStopRecord() {
        int ret = TERecordControlJNI.stopRecord(recordControl());
        if (ret == 0) {
            String[] paths = TERecordControlJNI.getRecordedVideoPaths(recordControl());
            synchronized (mSegmentPaths) {
                // Only paths at or past mNativeSegmentCount are new. E.g. with 2 already taken and
                // 3 reported, only paths[2] is added, with the last progress value as its
                // duration. If several arrive at once, each gets that same value.
                for (int i = mNativeSegmentCount; i < paths.length; i++) {
                    mSegmentPaths.add(paths[i]);
                    mSegmentDurations.add(mLastProgressUS);
                }
                mNativeSegmentCount = paths.length;
            }
            // The progress is cleared so the next segment starts from 0. The status goes back to
            // RUNNING, the preview state.
            mLastProgressUS = 0;
            mStatus = VERecorder.Status.RUNNING;
        }
        VELogUtil.i(TAG, "stopRecord ret " + ret);
        return ret;
    }

    @Override
    public long getEndFrameTime() {
        // Converts microseconds to milliseconds by integer division: a 3,500,000 us total gives
        // 3500 ms, and 999 us gives 0.
        return getRealSegmentFrameTimeUS() / 1000;
    }

    @Override
    public long getSegmentFrameTimeUS() {
        // Returns the last recorded segment's duration, or 0 when there are none. It shares the
        // mSegmentPaths lock because both lists change together.
        synchronized (mSegmentPaths) {
            return mSegmentDurations.isEmpty() ? 0 : mSegmentDurations.get(mSegmentDurations.size() - 1);
        }
    }

    @Override
    public long getRealSegmentFrameTimeUS() {
        // Sums every kept duration under the lock, so a segment removed by deleteLastFrag no
        // longer counts.
        long total = 0;
        synchronized (mSegmentPaths) {
            for (long d : mSegmentDurations) {
                total += d;
            }
        }
        return total;
    }

    @Override
    public void deleteLastFrag() {
        // Throws VEException -105 when nothing is kept. Otherwise it deletes the last file and
        // drops its path and duration at the same index, so both lists stay aligned.
        synchronized (mSegmentPaths) {
            if (mSegmentPaths.isEmpty()) {
                throw new VEException(-105, "no recorded segment to delete");
            }
            int last = mSegmentPaths.size() - 1;
            new File(mSegmentPaths.remove(last)).delete();
            mSegmentDurations.remove(last);
        }
    }

    @Override
    public void deleteLastFrag(VEListener.VECallListener listener) {
        // The result is 0 on success or the exception's code, e.g. -105 with no segments. It is
        // handed to the listener instead of being thrown.
        int ret = 0;
        try {
            deleteLastFrag();
        } catch (VEException e) {
            ret = e.getRetCd();
        }
        if (listener != null) {
            listener.onDone(ret);
        }
    }

    @Override
    public void clearAllFrags() {
        // The lock is held across all deletions. Java monitors are reentrant, so each
        // deleteLastFrag takes it again without blocking. Segments go from last to first.
        synchronized (mSegmentPaths) {
            if (mSegmentPaths.isEmpty()) {
                throw new VEException(-105, "no recorded segment to clear");
            }
            while (!mSegmentPaths.isEmpty()) {
                deleteLastFrag();
            }
        }
    }

    @Override
    public void setRecordMaxDuration(long microseconds) {
        // Sent to native code only with the next record start.
        mMaxDurationUS = microseconds;
    }

    @Override
    public int getRecordCount() {
        synchronized (mSegmentPaths) {
            return mSegmentPaths.size();
        }
    }

    @Override
    public void startCameraPreview(ICameraPreview preview) {
        // The preview is set on the business before the camera client starts into it.
        // stopCameraPreview clears it first and then stops the client.
        mBusiness.setCameraPreview(preview);
        mBusiness.getTECameraClient().start(preview, true);
    }

    @Override
    public void stopCameraPreview() {
        mBusiness.setCameraPreview(null);
        mBusiness.getTECameraClient().stop();
    }

    /** Starts the engine's preview; the engine asks for the camera preview through its info 1051. */
    @Override
    public void startPreview(Surface surface) {
        changeSurface(surface);
        // The surface is changed first either way. The status moves to RUNNING only when the
        // business start returns 0.
        if (mBusiness.start() == 0) {
            mStatus = VERecorder.Status.RUNNING;
        }
    }

    @Override
    public void stopPreview() {
        stopPreview(false);
    }

    @Override
    public int stopPreview(boolean isDrain) {
        // A running record is stopped first, so its segment is taken in before the preview stops.
        // On a 0 stop, the status falls back to INTED.
        if (mStatus == VERecorder.Status.RECORDING) {
            stopRecord();
        }
        int ret = mBusiness.stop();
        if (ret == 0) {
            mStatus = VERecorder.Status.INTED;
        }
        return ret;
    }

    @Override
    public void stopPreviewAsync(VEListener.VECallListener listener) {
        // Runs the stop synchronously, then hands its result to the listener.
        int ret = stopPreview(false);
        if (listener != null) {
            listener.onDone(ret);
        }
    }

    @Override
    public void stopPreviewAsync(VEListener.VECallListener listener, boolean keep) {
        // Behaves the same as stopPreviewAsync(listener) whatever keep is.
        stopPreviewAsync(listener);
    }

    @Override
    public void onDestroy() {
        // Stops the preview only from RUNNING or RECORDING. Teardown then goes in order: the
        // native record control, the taken-path count, the progress callback, and finally business
        // uninit and release. The status ends IDLE.
        if (mStatus == VERecorder.Status.RUNNING || mStatus == VERecorder.Status.RECORDING) {
            stopPreview(false);
        }
        TERecordControlJNI.nativeDestory(recordControl());
        mNativeSegmentCount = 0;
        TERecordControlJNI.setRecordCallback((VERecordCallback) null);
        mBusiness.uninit();
        mBusiness.release();
        mStatus = VERecorder.Status.IDLE;
    }

    @Override
    public IVERecorderModelControl getRecorderModelControl() {
        return mModelControl;
    }

    @Override
    public IVERecorderPrePlayControl getRecorderPrePlayControl() {
        // Taken from the business on each call.
        return mBusiness.getPrePlayControl();
    }
}
