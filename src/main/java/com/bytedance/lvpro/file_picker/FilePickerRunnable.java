/*
 * Adds a FilePickerFragment with the given options to an activity under a tag, allowing at most
 * one attached per tag. run must execute on the main thread, since it executes fragment
 * transactions directly.
 */
package com.bytedance.lvpro.file_picker;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

public final class FilePickerRunnable implements Runnable {
    private final Activity activity;
    private final int mode;
    private final boolean multiple;
    private final boolean resolvePath;
    private final String tag;

    public FilePickerRunnable(Activity activity, int mode, boolean multiple, boolean resolvePath, String tag) {
        this.activity = activity;
        this.mode = mode;
        this.multiple = multiple;
        this.resolvePath = resolvePath;
        this.tag = tag;
    }

    @Override
    public void run() {
        Activity current = activity;
        if (current == null || current.isFinishing()) return;

        FragmentManager fm = current.getFragmentManager();
        // A fragment with this tag is still attached, so this request is dropped until that
        // fragment removes itself.
        if (fm.findFragmentByTag(tag) != null) return;

        FilePickerFragment fragment = new FilePickerFragment();
        Bundle args = new Bundle();
        args.putInt(FilePickerFragment.ARG_PICK_MODE, mode);
        args.putBoolean(FilePickerFragment.ARG_PICK_MULTIPLE, multiple);
        args.putBoolean(FilePickerFragment.ARG_PICK_RESOLVE_PATH, resolvePath);
        fragment.setArguments(args);

        FragmentTransaction tx = fm.beginTransaction();
        tx.add(fragment, tag);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        tx.commitAllowingStateLoss();
        // Run now, so a second run sees the tag. A destroyed activity's manager has no host to run it.
        if (!current.isDestroyed()) fm.executePendingTransactions();
    }
}
