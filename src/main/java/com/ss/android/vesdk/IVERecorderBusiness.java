/*
 * Lifecycle calls return int codes. TERecorder treats 0 as success for init, start and stop, and
 * reaches both controls through this interface.
 */
package com.ss.android.vesdk;

/**
 * One recorder-business instance: its lifecycle and its controls.
 */
public interface IVERecorderBusiness {
    int init();

    int init(com.ss.android.vesdk.entities.VERecorderContext context);

    int start();

    int pause();

    int resume();

    int stop();

    int uninit();

    int release();

    IVERecorderModelControl getRecorderModelControl();

    IVERecorderPrePlayControl getPrePlayControl();
}
