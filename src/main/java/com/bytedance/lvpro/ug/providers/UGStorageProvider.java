/*
 * Supplies SharedPreferences-backed storage for a name, creating a new wrapper on every call. The
 * isPublic flag is ignored, and only the application context is kept, so no activity is held.
 */
package com.bytedance.lvpro.ug.providers;

import android.content.Context;

import com.bytedance.lv.ug.base.StorageProvider;
import com.bytedance.lv.ug.base.store.IStorage;

public final class UGStorageProvider implements StorageProvider {
    private final Context appContext;

    public UGStorageProvider(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public IStorage getStorage(String name, boolean isPublic) {
        return new UGSharedPreferencesStorage(appContext, name);
    }
}
