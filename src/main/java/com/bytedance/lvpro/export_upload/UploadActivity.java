/*
 * A Qt activity that gives WebView its own data directory before Qt starts, and ends the whole
 * process when destroyed.
 */
package com.bytedance.lvpro.export_upload;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import org.qtproject.qt.android.bindings.QtActivity;

public class UploadActivity extends QtActivity {
    public static final String _pnsPageId = "KyohZy0qPCAoKCEwLWsgPz8hJ2spMT88HELIOSOjETPD8/JyQoZxojJCotLQ4wPCw6IDsq";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setDataDirectorySuffix exists from API 28 and must run before any WebView is created in
        // the process, which is why it comes before super.onCreate.
        if (Build.VERSION.SDK_INT >= 28) {
            WebView.setDataDirectorySuffix("upload_process");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the process right after normal teardown.
        System.exit(0);
    }
}
