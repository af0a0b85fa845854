/*
 * Decides whether a URL falls within the scopes registered for a named interceptor, and keeps a
 * set of registered parameter keys for each interceptor. Scopes sit in a concurrent map keyed by
 * interceptor name, and init merges new lists into it. isValidScope reads them through getScopes
 * and tests each match expression against the whole URI, its host or its path. Compiled regular
 * expressions are cached in a map shared by all interceptors. The static initializer runs both
 * setup methods once, when the class loads.
 */
package com.bytedance.helios.network.ttnet;

import android.util.ArrayMap;

import com.bytedance.helios.common.utils.WorkerThread;
import com.bytedance.pumbaa.common.interfaces.IExceptionMonitor;
import com.ss.android.ugc.aweme.framework.services.ServiceManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class PnSInterceptorChecker {
    public static List<MatchExpr> getScopes(String interceptorName) {
        List<MatchExpr> res = scopesOfInterceptors.get(interceptorName);
        // An unknown interceptor gets a fresh empty list, so isValidScope finds no expression and
        // answers false.
        return res == null ? new ArrayList<>() : res;
    }

    public static Set<String> getRegisteredKeys(String interceptorName) {
        // Unlike getScopes, an unknown name yields null here, so callers must check for it.
        return registeredKeysOfInterceptors.get(interceptorName);
    }

    private static final ConcurrentHashMap<String, List<MatchExpr>> scopesOfInterceptors = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Set<String>> registeredKeysOfInterceptors = new ConcurrentHashMap<>();

    /**
     * Compiled patterns keyed by their expression text, filled lazily by isValidScope and shared
     * across all interceptors.
     */
    private static ConcurrentHashMap<String, Pattern> regexMap = new ConcurrentHashMap<>();
    private static boolean initialized;

    static {
        initScopes();
        initRegisteredParamKeys();
    }

    private static void initScopes() {}

    public static boolean isValidScope(String name, String uri) {
        URL url = null;
        // A URI that java.net.URL cannot parse is treated as out of scope.
        try {
            url = new URL(uri);
        } catch (Exception e) {
            return false;
        }
        try {
            // Expressions are tried in order, and the first hit returns true; e.g. scope 2 with
            // match 0 and expression "/v1/" accepts a URI whose path is "/v1/feed".
            for (MatchExpr expr : getScopes(name)) {
                String source;
                // scope: 0 = whole uri, 1 = host, 2 = path
                switch (expr.getScope()) {
                    case 0:
                        source = uri;
                        break;
                    case 1:
                        source = url.getHost();
                        break;
                    case 2:
                        source = url.getPath();
                        break;
                    default:
                        // An unknown scope code ends the whole check with false, even if a later
                        // expression would have matched.
                        return false;
                }
                // match: 0 = starts with, 1 = ends with, 2 = equals, 3 = regex
                switch (expr.getMatch()) {
                    case 0:
                        for (String exp : expr.getExprs()) {
                            if (source.startsWith(exp)) {
                                return true;
                            }
                        }
                        break;
                    case 1:
                        for (String exp : expr.getExprs()) {
                            if (source.endsWith(exp)) {
                                return true;
                            }
                        }
                        break;
                    case 2:
                        for (String exp : expr.getExprs()) {
                            if (source.equals(exp)) {
                                return true;
                            }
                        }
                        break;
                    case 3:
                        for (String exp : expr.getExprs()) {
                            Pattern pattern = regexMap.get(exp);
                            if (pattern == null) {
                                pattern = Pattern.compile(exp);
                                regexMap.put(exp, pattern);
                            }
                            // matches() requires the pattern to cover the entire source, not just
                            // a substring of it.
                            if (pattern.matcher(source).matches()) {
                                return true;
                            }
                        }
                        break;
                    default:
                        // An unknown match code likewise ends the check with false, without trying
                        // the remaining expressions.
                        return false;
                }
            }
            return false;
        } catch (Exception e) {
            // An unexpected exception, such as an invalid regular expression, is reported on the
            // worker thread, and the URI is then treated as in scope; the Throwable is built here
            // so the reported stack shows this call site.
            Throwable stack = new Throwable();
            WorkerThread.getHandler().post(() -> {
                Map<String, String> extra = new ArrayMap<>();
                extra.put("from", "PnSInterceptorChecker");
                extra.put("sdk_version", "5.10.0-rc.4-capcut");
                String detail = e.getMessage();
                if (detail == null) {
                    detail = "PnSInterceptorChecker exception";
                }
                ServiceManager.get().getService(IExceptionMonitor.class).monitorThrowable(stack, detail, extra);
            });
            return true;
        }
    }

    public static void init(Map<String, List<MatchExpr>> interceptorsReadOnly) {
        for (Map.Entry<String, List<MatchExpr>> entry : interceptorsReadOnly.entrySet()) {
            String name = entry.getKey();
            ConcurrentHashMap<String, List<MatchExpr>> interceptors = scopesOfInterceptors;
            // When a name already has scopes, the earlier expressions are appended to the incoming
            // list, and that list object replaces the stored one, so the caller's list is what the
            // map keeps and what later init calls extend.
            if (interceptors.containsKey(name)) {
                entry.getValue().addAll(interceptors.get(name));
                interceptors.put(name, entry.getValue());
            } else {
                interceptors.put(name, entry.getValue());
            }
        }
    }

    private static void initRegisteredParamKeys() {}

}
