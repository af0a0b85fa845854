/*
 * Asset merging has only TaskMergeSourceSetFolders' members and adds none.
 */
package com.bytedance.gradle.compat.advance

interface TaskMergeAsset : TaskMergeSourceSetFolders
