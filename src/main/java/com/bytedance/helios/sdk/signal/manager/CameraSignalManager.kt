package com.bytedance.helios.sdk.signal.manager

/**
 * The latest camera use signals (which case opened or closed the camera, and when).
 */
object CameraSignalManager : SignalManager()
