/*
 * Turns a stream filter into a FileCollection of pipeline output; also a CompatObj.
 */
package com.bytedance.gradle.compat.advance

import com.bytedance.gradle.compat.CompatObj
import org.gradle.api.file.FileCollection

interface TransformManager :CompatObj{
    fun getPipelineOutputAsFileCollection(streamFilter: StreamFilterType): FileCollection
}
