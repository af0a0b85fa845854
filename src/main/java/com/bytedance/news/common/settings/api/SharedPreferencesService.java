package com.bytedance.news.common.settings.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the SharedPreferences files that settings storages are kept in.
 */
public interface SharedPreferencesService {

    SharedPreferences getSharedPreferences(Context context, String name, int mode);
}
