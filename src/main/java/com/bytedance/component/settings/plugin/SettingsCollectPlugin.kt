/*
 * Drives one build pass over all classes in two phases sharing one Context. The traverse phase
 * runs the dispatcher and settings-class visitors over each class, after beforeTraverse has
 * prepared incremental state. afterTraverse then writes the collected cache. The transform phase
 * rewrites classes through DispatcherTransformVisitor using what traverse gathered, and
 * afterTransform logs the elapsed time and releases the context.
 */
package com.bytedance.component.settings.plugin

import com.android.build.gradle.AppExtension
import com.bytedance.component.settings.plugin.visitor.DispatcherTransformVisitor
import com.bytedance.component.settings.plugin.visitor.DispatcherTraverseVisitor
import com.bytedance.component.settings.plugin.visitor.SettingsClassTraverseVisitor
import com.ss.android.ugc.bytex.common.CommonPlugin
import com.ss.android.ugc.bytex.common.visitor.ClassVisitorChain
import org.gradle.api.Project

/**
 * The settings collect plug-in: collects the settings of every class, writes the cache, then
 * injects them into AllSettingsProvider.
 */
class SettingsCollectPlugin : CommonPlugin<CollectExtension, Context>() {

    override fun getContext(project: Project, android: AppExtension, extension: CollectExtension) =
        Context(project, android, extension)

    override fun beforeTraverse() = context.prepareIncrementalBuild()

    override fun traverse(relativePath: String, chain: ClassVisitorChain) {
        // Connected in this order for each traversed class.
        chain.connect(DispatcherTraverseVisitor(context))
        chain.connect(SettingsClassTraverseVisitor(context))
    }

    /**
     * Runs after all classes are traversed, so the cache holds the full collection.
     */
    override fun afterTraverse() = context.writeToCacheFile()

    override fun transform(relativePath: String, chain: ClassVisitorChain): Boolean {
        chain.connect(DispatcherTransformVisitor(context))
        return true
    }

    override fun afterTransform() {
        context.logger.i("cost ${context.costTime()} ms")
        // Released only after costTime has been read, since that reads the context.
        context.releaseContext()
    }
}
