/*
 * Stand-in for Qt's QtActivity (Qt for Android, not served by any registry). The real class loads
 * the Qt (C++) host program and shows its window; this one is a plain Activity that shows an
 * empty host surface so that the project's activities run.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class QtActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout surface = new FrameLayout(this);
        surface.setBackgroundColor(0xFF202830);
        setContentView(surface);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
