/*
 * Asks Play feature delivery to install the given modules and answers native library lookups once
 * that install has settled. The constructor starts one install session. Installs count as settled
 * on a session id of 0 from startInstall, on an INSTALLED update for the same session, or on any
 * failure or cancellation. Settling loads the installed splits through SplitCompat, then answers
 * all queued queries. findLibraryAsync queues queries by id until then, and each answer goes to
 * the native queryCallback, with "" when the library is not found.
 */
package com.bytedance.lvpro.play_feature_delivery;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import dalvik.system.BaseDexClassLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class DeliveryManager {
    private SplitInstallManager splitInstallManager;
    /**
     * Stays -1 until startInstall succeeds, so state updates that arrive before the id is known
     * match no session and are ignored.
     */
    private int mSessionId = -1;

    private Context appCtx;

    /**
     * Means the install has settled, not that it succeeded: failures set it too, so queries are
     * answered and never wait forever.
     */
    private boolean installed = false;

    /**
     * Queries waiting for the install, keyed by query id. A repeated id replaces the earlier name,
     * so only the last name for that id is answered.
     */
    private HashMap<Integer, String> pendingQueries = new HashMap<>();

    public DeliveryManager(Context context, ArrayList<String> models) {
        appCtx = context;

        splitInstallManager = SplitInstallManagerFactory.create(context);

        SplitInstallRequest.Builder requestBuilder = SplitInstallRequest.newBuilder();
        for (String model : models)
            requestBuilder.addModule(model);

        SplitInstallRequest request = requestBuilder.build();

        splitInstallManager.registerListener(this::onInstallStateChanged);

        splitInstallManager.startInstall(request).addOnSuccessListener(sessionId -> {
            mSessionId = sessionId;
            // A session id of 0 is treated as an install that is already complete, so the splits
            // are loaded here instead of waiting for a state update.
            if (mSessionId != 0) Log.d("DeliveryManager", "startInstall: sessionId=" + sessionId);
            else {
                Log.d("DeliveryManager", "installation finished");
                for (String model: models)
                    try {
                        /* will install to context.classloader */
                        SplitCompat.install(appCtx.createContextForSplit(model));
                    } catch (PackageManager.NameNotFoundException e) {
                        ;
                    }
                installed = true;
                // Answered only after SplitCompat.install, so findLibrary searches a class loader
                // that includes the new splits; clearing afterwards stops duplicate callbacks.
                pendingQueries.forEach((k, v) -> queryCallback(k, findLibrary(v)));
                pendingQueries.clear();
            }
        }).addOnFailureListener(e -> {
            Log.d("DeliveryManager", "startInstall failed: " + e);
            installed = true;
            pendingQueries.forEach((k, v) -> queryCallback(k, findLibrary(v)));
            pendingQueries.clear();
        });
    }

    /**
     * Acts only on terminal states (INSTALLED, FAILED, CANCELED) of its own session; other
     * statuses and other sessions are ignored.
     */
    private void onInstallStateChanged(SplitInstallSessionState state) {
        if (state.status() == SplitInstallSessionStatus.INSTALLED && mSessionId == state.sessionId()) {
            Log.d("DeliveryManager", "onInstallStateChanged: sessionId=" + state.sessionId()
                    + " modules=" + state.moduleNames());
            for (String model: state.moduleNames())
                try {
                    /* will install to context.classloader */
                    SplitCompat.install(appCtx.createContextForSplit(model));
                } catch (PackageManager.NameNotFoundException e) {
                    ;
                }
            installed = true;
            pendingQueries.forEach((k, v) -> queryCallback(k, findLibrary(v)));
            pendingQueries.clear();
        } else if ((state.status() == SplitInstallSessionStatus.FAILED
                || state.status() == SplitInstallSessionStatus.CANCELED) && mSessionId == state.sessionId()) {
            Log.d("DeliveryManager", "onInstallStateChanged: sessionId=" + state.sessionId()
                    + " status=" + state.status() + " error=" + state.errorCode());
            installed = true;
            pendingQueries.forEach((k, v) -> queryCallback(k, findLibrary(v)));
            pendingQueries.clear();
        }
    }

    /**
     * Asks the app class loader to resolve a bare name (for example "foo" to the path of
     * libfoo.so). Returns "" instead of null when the loader is not a BaseDexClassLoader or
     * nothing is found, so the callback always gets a string.
     */
    public String findLibrary(String name) {
        ClassLoader loader = appCtx.getClassLoader();
        if (loader instanceof BaseDexClassLoader) {
            BaseDexClassLoader dexloader = (BaseDexClassLoader) loader;
            String path = dexloader.findLibrary(name);
            if (path != null) {
                Log.d("DeliveryManager", "findLibrary: name=" + name + " path=" + path);
                return path;
            }
        }
        return "";
    }

    /**
     * Before the install settles, the query is queued and answered later from the listeners. After
     * that, it is answered at once on the calling thread.
     */
    public void findLibraryAsync(int queryId, String name) {
        Log.d("DeliveryManager", "findLibraryAsync: id=" + queryId + " name=" + name);
        if (!installed) {
            pendingQueries.put(queryId, name);
            return;
        }

        queryCallback(queryId, findLibrary(name));
    }

    /**
     * Declared only here; the native side receives each query id with its resolved path, or "" if
     * none was found.
     */
    native void queryCallback(int queryId, String path);
};
