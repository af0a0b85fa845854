/*
 * Stand-in for ByteX's BaseContext (not served by any registry): what one transform plug-in holds
 * during a build: the project, the Android extension, its own extension, a logger, the state of
 * the current transform (incremental or not) and the build folder.
 */
package com.ss.android.ugc.bytex.common;

import com.android.build.gradle.AppExtension;

import org.gradle.api.Project;

import java.io.File;

public class BaseContext<E extends BaseExtension> {
    protected final Project project;
    protected final AppExtension android;
    protected final E extension;
    protected final Logger logger;
    protected final TransformContext transformContext = new TransformContext();

    public BaseContext(Project project, AppExtension android, E extension) {
        this.project = project;
        this.android = android;
        this.extension = extension;
        this.logger = new Logger(extension.getName());
    }

    public Project getProject() {
        return project;
    }

    public AppExtension getAndroid() {
        return android;
    }

    public E getExtension() {
        return extension;
    }

    public Logger getLogger() {
        return logger;
    }

    public TransformContext getTransformContext() {
        return transformContext;
    }

    public File buildDir() {
        return project.getBuildDir();
    }

    /** Called when the transform is over; drops what the build kept. */
    public void releaseContext() {
        transformContext.reset();
    }

    /** Writes the plug-in's messages to the build output, tagged with its name. */
    public static class Logger {
        private final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }

        public void i(String message) {
            System.out.println("[" + tag + "] " + message);
        }

        public void e(String message) {
            System.err.println("[" + tag + "] ERROR " + message);
        }
    }

    /** Whether the running transform is incremental; a plug-in may ask for a full run instead. */
    public static class TransformContext {
        private boolean incremental;
        private boolean notIncrementalRequested;

        public boolean isIncremental() {
            return incremental && !notIncrementalRequested;
        }

        /** Set by the build for each transform run. */
        public void setIncremental(boolean incremental) {
            this.incremental = incremental;
        }

        public void requestNotIncremental() {
            notIncrementalRequested = true;
        }

        public boolean isNotIncrementalRequested() {
            return notIncrementalRequested;
        }

        void reset() {
            incremental = false;
            notIncrementalRequested = false;
        }
    }
}
