package com.bytedance.helios.sdk.signal.manager

/**
 * The latest microphone use signals (which case started or stopped recording, and when).
 */
object AudioSignalManager : SignalManager()
