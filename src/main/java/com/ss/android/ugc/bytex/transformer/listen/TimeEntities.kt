package com.ss.android.ugc.bytex.transformer.listen

/**
 * Timing records of one transform process (traverse, traverseAndroidJar, traverseIncremental,
 * transform), filled in by GlobalPluginCostListener: process -> thread -> file -> handler -> plugin.
 * All times are in the caller's clock unit; 0 means "not recorded".
 */
class ProcessorTimeEntity {
    var startTime: Long = 0L
    var endTime: Long = 0L
    var costTime: Long = 0L

    /** Keyed by "Thread-<id>". */
    val threadTime: MutableMap<String, ThreadTimeEntity> = HashMap()
}

class ThreadTimeEntity {
    var startTime: Long = 0L
    var endTime: Long = 0L
    var threadTime: Long = 0L
    var fileCount: Long = 0L
    var allOtherInClassProcessorTime: Long = 0L
    var allFileInAllProcessorTime: Long = 0L
    var allFilesInClassProcessorTime: Long = 0L
    var allPluginInClassProcessorTime: Long = 0L

    /** Keyed by file name. */
    val filesTime: MutableMap<String, FileTimeEntity> = HashMap()

    /** Summed cost per plugin name over all files of this thread. */
    val pluginsTimeInClassProcessor: MutableMap<String, Long> = HashMap()
}

class FileTimeEntity {
    var startTime: Long = 0L
    var endTime: Long = 0L
    var startClassFileHandlerTime: Long = 0L
    var endClassFileHandlerTime: Long = 0L
    var classFileHandlerTime: Long = 0L
    var otherTime: Long = 0L

    /** Keyed by handler class name. */
    val handlerTime: MutableMap<String, HandlerTimeEntity> = HashMap()
}

class HandlerTimeEntity {
    var startTime: Long = 0L
    var endTime: Long = 0L

    /** Keyed by plugin name; each holds the plugin's last cost for this file. */
    val pluginTime: MutableMap<String, PluginTimeEntity> = HashMap()
}

class PluginTimeEntity {
    var costTime: Long = 0L
}
