package com.bytedance.news.common.settings.internal;

import com.bytedance.services.apm.api.EnsureManager;
import com.bytedance.services.apm.api.IEnsure;

/**
 * The IEnsure the generated settings implementations report unexpected states to; it hands them to
 * the APM EnsureManager.
 */
public class IEnsureWrapper implements IEnsure {

    private static final IEnsureWrapper sInstance = new IEnsureWrapper();

    private IEnsureWrapper() {
    }

    public static IEnsure getInstance() {
        return sInstance;
    }

    @Override
    public void ensureNotReachHere(String message) {
        EnsureManager.ensureNotReachHere(message);
    }

    @Override
    public void ensureNotReachHere(Throwable throwable, String message) {
        EnsureManager.ensureNotReachHere(throwable, message);
    }
}
