package com.bytedance.pumbaa.common.interfaces

/**
 * The host's analytics log; Pumbaa only carries it to the modules.
 */
interface IAppLog
