/*
 * Wraps one native recorder instance behind IVERecorderBusiness and forwards each lifecycle call
 * (init, start, pause, resume, stop, uninit) to TERecordBusinessJNI with the stored native handle.
 * The no-argument constructor also builds a TECamera from the native camera handler. It registers
 * a callback whose info handler starts that camera with whatever preview setCameraPreview last
 * stored. Control objects are created by reflection, bound to a native handle and cached by type.
 * release destroys the model control, then the native instance, and zeroes the handle so finalize
 * does not destroy it a second time.
 */
package com.ss.android.vesdk.internal.apiimpl;

import com.ss.android.ttve.nativePort.TEBundle;
import com.ss.android.vesdk.IVERecorderBusiness;
import com.ss.android.vesdk.IVERecorderModelControl;
import com.ss.android.vesdk.IVERecorderPrePlayControl;
import com.ss.android.vesdk.VERecorderCommonCallBack;
import com.ss.android.vesdk.camera.ICameraPreview;
import com.ss.android.vesdk.camera.TECamera;
import com.ss.android.vesdk.constants.VERecorderControlType;
import com.ss.android.vesdk.entities.VERecorderContext;
import com.ss.android.vesdk.internal.jni.TERecordBusinessJNI;
import com.ss.android.vesdk.internal.tools.TEBundleFactoryV2;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class VERecorderBusiness implements IVERecorderBusiness
{
    private static final String TAG = "VERecorderBusiness";

    /**
     * Holds at most one control object per type, filled by the getters below once a request
     * gets the control's native handle.
     */
    private final Map<VERecorderControlType, VERecordControlBase> mControlInstanceMap = new HashMap<>();
    /**
     * Passed to every JNI call; 0 once release has destroyed the native instance.
     */
    private long mNativeHandle;
    /**
     * Set only by the no-argument constructor; stays null for instances made from an existing
     * handle.
     */
    private TECamera mTECameraClient;
    private ICameraPreview mCameraPreview;
    /**
     * Kept in a field for the life of this object, after it is registered with the native
     * instance.
     */
    private VERecorderCommonCallBack recorderCommonCallBack;

    VERecorderBusiness()
    {
        // The camera handler is read from this new instance, so the native instance must exist
        // before the camera is built.
        mNativeHandle = TERecordBusinessJNI.createNativeInstance();
        mTECameraClient = new TECamera(TERecordBusinessJNI.getCameraHandler(mNativeHandle));
        recorderCommonCallBack = new VERecorderCommonCallBack() {

            @Override
            public void onError(int errorType, int errorCode, float value, String info) {

            }

            @Override
            public void onInfo(int infoType, int errorCode, float value, String info) {
                // info type 1051 asks for the camera preview to be (re)started
                if(infoType == 1051) {
                    // Uses the preview stored at the moment the info arrives, which is null if
                    // setCameraPreview was never called.
                    getTECameraClient().start(mCameraPreview, false);
                }
            }
        };
        TERecordBusinessJNI.addRecorderCommonCallBack(mNativeHandle, recorderCommonCallBack);
    }

    /**
     * Neither a camera nor the built-in callback is set up here, so getTECameraClient returns null
     * and info 1051 starts nothing.
     */
    VERecorderBusiness(long handle) {
        mNativeHandle = TERecordBusinessJNI.createNativeInstanceByHandle(handle);
    }

    public static IVERecorderBusiness newInternalInstance()
    {
        return new VERecorderBusiness();
    }

    public static IVERecorderBusiness newInternalInstance(long handle) {
        return new VERecorderBusiness(handle);
    }

    /**
     * Destroys the native instance only if release has not already zeroed the handle.
     */
    @Override
    protected void finalize() {
        if (mNativeHandle != 0) {
            TERecordBusinessJNI.destroyNativeInstance(mNativeHandle);
        }
    }

    public TECamera getTECameraClient() {
        return mTECameraClient;
    }

    public ICameraPreview getCameraPreview() {
        return mCameraPreview;
    }

    public void setCameraPreview(ICameraPreview cameraPreview) {
        mCameraPreview = cameraPreview;
    }

    @Override
    public int init()
    {
        // Same as init(context) with a freshly constructed default context.
        return init(new VERecorderContext());
    }

    @Override
    public int init(VERecorderContext context)
    {
        // The context is flattened into a native bundle; only the bundle's handle crosses into
        // native code.
        TEBundle bundle = TEBundleFactoryV2.from(context);
        return TERecordBusinessJNI.init(mNativeHandle, bundle.getHandle());
    }

    @Override
    public int start() {
        return TERecordBusinessJNI.start(mNativeHandle);
    }

    @Override
    public int pause() {
        return TERecordBusinessJNI.pause(mNativeHandle);
    }

    @Override
    public int resume() {
        return TERecordBusinessJNI.resume(mNativeHandle);
    }

    @Override
    public int stop() {
        return TERecordBusinessJNI.stop(mNativeHandle);
    }

    @Override
    public int uninit() {
        // Undoes init only; the native instance stays alive until release.
        return TERecordBusinessJNI.uninit(mNativeHandle);
    }

    @Override
    public int release()
    {
        // May create and cache the model control just so it can be destroyed; if native code has
        // no model control this returns null and the step is skipped.
        IVERecorderModelControl control = getRecorderModelControl();
        if(control != null) {
            control.disable();
            ( (VERecordControlBase) control).destroy();
        }
        // -1 is returned when the instance was already released.
        int ret = -1;
        if (mNativeHandle != 0) {
            ret = TERecordBusinessJNI.destroyNativeInstance(mNativeHandle);
            // Zeroing makes a second release return -1 and keeps finalize from destroying the same
            // instance again.
            mNativeHandle = 0;
        }
        return ret;
    }

    /**
     * The control is cached only once it has its native handle. A call that finds handle 0
     * returns null and caches nothing, so a later call asks native code again.
     */
    @Override
    public IVERecorderModelControl getRecorderModelControl()
    {
        VERecorderControlType type = VERecorderControlType.MODEL_CONTROL;
        VERecordControlBase record_model_control = mControlInstanceMap.get(type);
        if (record_model_control != null) {
            return (IVERecorderModelControl) record_model_control;
        }
        else {
            try {
                String className = "com.ss.android.vesdk.internal.apiimpl.VERecordModelControl";
                // Any reflective failure (class not found, no public no-argument constructor,
                // failed construction or cast) becomes the RuntimeException below.
                Class<?> cls = Class.forName(className);
                Constructor<?> con = cls.getConstructor();
                record_model_control = (VERecordControlBase) con.newInstance();
            }
            catch (Exception e) {
                throw new RuntimeException("Current control not supported, please contact VESDK developer for technical support.");
            }

            // If this is 0 the instance built above is dropped, and the next call repeats the
            // reflection.
            long nativeHandle = TERecordBusinessJNI.getModelControl(mNativeHandle);
            if (nativeHandle == 0) {
                return null;
            }
            record_model_control.setControlNativeHandle(nativeHandle);
            mControlInstanceMap.put(type, record_model_control);
            return (IVERecorderModelControl) record_model_control;
        }
    }

    @Override
    public IVERecorderPrePlayControl getPrePlayControl()
    {
        VERecorderControlType type = VERecorderControlType.PREPLAY_CONTROL;
        VERecordControlBase precontrol = mControlInstanceMap.get(type);
        if (precontrol != null) {
            return (IVERecorderPrePlayControl) precontrol;
        }
        else {
            try {
                String className = "com.ss.android.vesdk.internal.apiimpl.VERecordPrePlayControl";
                Class<?> cls = Class.forName(className);
                Constructor<?> con = cls.getConstructor();
                // Same reflective creation as the model control, with failures reported the same
                // way.
                precontrol = (VERecordControlBase) con.newInstance();
            }
            catch (Exception e) {
                throw new RuntimeException("Current control not supported, please contact VESDK developer for technical support.");
            }

            // Cached only once it has its native handle, as in getRecorderModelControl.
            long nativeHandle = TERecordBusinessJNI.getPrePlayControl(mNativeHandle);
            if (nativeHandle == 0) {
                return null;
            }
            precontrol.setControlNativeHandle(nativeHandle);
            mControlInstanceMap.put(type, precontrol);
            return (IVERecorderPrePlayControl) precontrol;
        }
    }

    public void addRecorderCommonCallBack(VERecorderCommonCallBack callBack) {
        // Registers the callback with the current native handle, through the same call the
        // constructor uses for its own callback.
        TERecordBusinessJNI.addRecorderCommonCallBack(mNativeHandle,callBack);
    }
}
