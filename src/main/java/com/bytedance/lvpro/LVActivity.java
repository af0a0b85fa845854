package com.bytedance.lvpro;

import android.os.Bundle;

import org.qtproject.qt.android.bindings.QtActivity;

/**
 * The main activity: hosts the Qt program and does what the layer leaves to the main activity.
 */
public class LVActivity extends QtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
