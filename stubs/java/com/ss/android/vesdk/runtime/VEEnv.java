package com.ss.android.vesdk.runtime;

/**
 * Stands in for the video-editing SDK's runtime environment (not served): the workspace folder
 * the runtime keeps its files in. A null workspace lets VERuntime pick one under the app's files.
 */
public class VEEnv {
    private String workspace;

    public String getWorkspace() {
        return workspace;
    }

    public void setWorkspace(String workspace) {
        this.workspace = workspace;
    }
}
