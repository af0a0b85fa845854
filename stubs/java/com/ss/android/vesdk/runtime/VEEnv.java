package com.ss.android.vesdk.runtime;

/**
 * Stands in for the video-editing SDK's runtime environment (not served): the workspace folder
 * the runtime keeps its files in, and the folder of its detection models. A null workspace lets
 * VERuntime pick one under the app's files; null models go to "models" in the workspace.
 */
public class VEEnv {
    private String workspace;
    private String detectModelsDir;

    public String getWorkspace() {
        return workspace;
    }

    public void setWorkspace(String workspace) {
        this.workspace = workspace;
    }

    public String getDetectModelsDir() {
        return detectModelsDir;
    }

    public void setDetectModelsDir(String detectModelsDir) {
        this.detectModelsDir = detectModelsDir;
    }
}
