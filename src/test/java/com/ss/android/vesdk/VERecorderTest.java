/*
 * Checks the recorder facade against the native engine by driving one recorder through preview,
 * synchronous and asynchronous recording, deleting the last segment and destruction. After each
 * step it compares return codes, the listener's info type, the record status and the number of
 * files in the segment directory, so the order of calls is part of what is tested.
 */
package com.ss.android.vesdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bytedance.lvpro.cccreator.InitCCCreator;
import com.ss.android.vesdk.camera.ICameraCapture;
import com.ss.android.vesdk.runtime.VERuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The recorder facade records segments through the native engine that the CC creator init loads. */
@RunWith(RobolectricTestRunner.class)
public class VERecorderTest {

    @Test
    public void recordsSegmentsThroughTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        InitCCCreator.loadJniLibrary();
        InitCCCreator.init(app);
        VERecorder recorder = new VERecorder(VERuntime.getInstance().getEnv().getWorkspace(), app);
        File segments = new File(recorder.getResManager().getSegmentDirPath());
        assertEquals(0, recorder.init((ICameraCapture) null, new VEVideoEncodeSettings(),
                new VEAudioEncodeSettings(), new VEPreviewSettings()));

        assertEquals(-105, recorder.startRecord(1f)); // the engine records only while previewing
        // One-element arrays let the Java lambdas write results back, since captured locals must
        // be effectively final.
        final int[] info = {0};
        recorder.setOnInfoListener((type, ext, f, msg) -> info[0] = type);
        recorder.startPreview(null);
        assertEquals(VERecorder.Status.RUNNING, recorder.getRecordStatus());
        assertEquals(1051, info[0]); // the engine asks for the camera preview
        assertEquals(0, recorder.startRecord(1f));
        // A second start with no stop in between returns -101.
        assertEquals(-101, recorder.startRecord(1f));
        assertEquals(0, recorder.stopRecord());

        final int[] result = {1};
        recorder.startRecordAsync(2f, ret -> result[0] = ret);
        // The result starts at 1 and is read right after the call, so the callback has already run
        // with 0 when startRecordAsync returns.
        assertEquals(0, result[0]);
        assertEquals(VERecorder.Status.RECORDING, recorder.getRecordStatus());
        recorder.stopRecordAsync(ret -> result[0] = ret + 7);
        // The stop callback adds 7, so 7 means it ran before returning and was given 0.
        assertEquals(7, result[0]);
        assertEquals(2, recorder.getRecordCount());
        assertEquals(2, segments.list().length);

        recorder.deleteLastFrag();
        assertEquals(1, recorder.getRecordCount());
        assertEquals(1, segments.list().length);
        recorder.onDestroy();
        assertEquals(VERecorder.Status.IDLE, recorder.getRecordStatus());
        assertEquals(0, segments.list().length);
    }
}
