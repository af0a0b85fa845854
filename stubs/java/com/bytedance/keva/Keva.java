/*
 * Stand-in for Keva (com.bytedance.keva, a key-value store not served by any registry): named
 * repositories of typed values kept across runs. Each repository is an Android SharedPreferences
 * file named "keva_<repo name>", opened with the Context given to KevaBuilder; mode 1 asks for a
 * repository shared between processes (SharedPreferences' multi-process mode), any other mode for
 * one process. A name always gives the same repository object, opened with the mode of its first
 * request. Writes are visible at once and reach the file in the background.
 */
package com.bytedance.keva;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Keva {
    private static final String TAG = "Keva";
    private static final String FILE_PREFIX = "keva_";
    private static final int MODE_MULTI_PROCESS = 1;
    private static final Map<String, Keva> repos = new ConcurrentHashMap<>();

    private final SharedPreferences prefs;

    private Keva(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Checks that KevaBuilder has its Context; every repository is opened with it. */
    public static void forceInit() {
        Context context = requireContext();
        Log.i(TAG, "initialized with " + context.getPackageName());
    }

    public static Keva getRepo(String name) {
        return getRepo(name, 0);
    }

    public static Keva getRepo(String name, int mode) {
        Keva repo = repos.get(name);
        if (repo != null) {
            return repo;
        }
        Context context = requireContext();
        int spMode = mode == MODE_MULTI_PROCESS ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
        return repos.computeIfAbsent(name,
                key -> new Keva(context.getSharedPreferences(FILE_PREFIX + key, spMode)));
    }

    /** Like getRepo, but returns only once the repository's stored values are loaded. */
    public static Keva getRepoSync(String name, int mode) {
        Keva repo = getRepo(name, mode);
        repo.prefs.getAll();
        return repo;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void storeBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void storeString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void erase(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /** A copy: later writes do not change the returned set. */
    public Set<String> getAllKey() {
        return new HashSet<>(prefs.getAll().keySet());
    }

    private static Context requireContext() {
        Context context = KevaBuilder.getInstance().getContext();
        if (context == null) {
            throw new IllegalStateException("KevaBuilder.getInstance().setContext(context) must run first");
        }
        return context;
    }
}
