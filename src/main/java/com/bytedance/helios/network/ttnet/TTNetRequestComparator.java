/*
 * Checks, off the calling thread, that an interceptor changed only the headers and query
 * parameters it registered. compare returns its first request at once. For sampled calls it posts
 * a job to the monitor thread that diffs first headers, then query values, between the two
 * requests. Keys in PnSInterceptorChecker's registered set for that interceptor are skipped, and
 * the first unregistered difference goes to the exception monitor. Failures inside the job are
 * reported through the worker thread.
 */
package com.bytedance.helios.network.ttnet;

import android.util.ArrayMap;

import com.bytedance.helios.api.config.SettingsModel;
import com.bytedance.helios.common.utils.MonitorThread;
import com.bytedance.helios.common.utils.WorkerThread;
import com.bytedance.helios.network.NetworkComponent;
import com.bytedance.helios.network.sampletrate.SampleRateManager;
import com.bytedance.helios.network.util.NetworkUtils;
import com.bytedance.pumbaa.common.interfaces.IExceptionMonitor;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.ss.android.ugc.aweme.framework.services.ServiceManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.HttpUrl;

public class TTNetRequestComparator {

    public static Request compare(Request request1, Request request2, String interceptorName) {
        SettingsModel settings = NetworkComponent.INSTANCE.getSettings();
        // Without settings, a default rate of 0.1 is passed to the sampler.
        double sample = settings != null ? settings.getNetworkConfig().getInterceptorCheckSample() : 0.1;
        if (SampleRateManager.INSTANCE.generateSampleRateResult(sample)) {
            MonitorThread.getHandler().post(() -> {
                if (request1 != null && request2 != null) {
                    try {
                        Set<String> registeredParams = PnSInterceptorChecker.getRegisteredKeys(interceptorName);
                        // Interceptors with no registered keys, or with none known, are not
                        // compared at all.
                        if (registeredParams == null || registeredParams.isEmpty()) {
                            return;
                        }
                        Map<String, String> headers1 = convertListToMap(request1.getHeaders());
                        Map<String, String> headers2 = convertListToMap(request2.getHeaders());
                        // The union of names covers headers that were added as well as removed; a
                        // name present on one side only compares a value against null and counts
                        // as a difference.
                        Set<String> mergedKeys = new HashSet<String>(headers1.keySet());
                        mergedKeys.addAll(headers2.keySet());
                        for (String mergedKey : mergedKeys) {
                            if (!registeredParams.contains(mergedKey)) {
                                String value1 = headers1.get(mergedKey);
                                String value2 = headers2.get(mergedKey);
                                // request1's value is reported as the new one and request2's as
                                // the old one.
                                if (!Objects.equals(value1, value2)) {

                                    Map<String, String> extra = new HashMap<>();
                                    extra.put("key", mergedKey);
                                    extra.put("newValue", value1);
                                    extra.put("oldValue", value2);
                                    extra.put("interceptorId", interceptorName);
                                    Throwable throwable = new Throwable();
                                    ServiceManager.get().getService(IExceptionMonitor.class).monitorThrowable(throwable, "not valid header `" + mergedKey + "`", extra);
                                    // Only the first mismatching header is reported, and returning
                                    // here skips the query comparison; HashSet order is
                                    // unspecified, so which key comes first is not fixed.
                                    return;
                                }
                            }
                        }

                        Map<String, List<String>> query1 = NetworkUtils.INSTANCE.parseQuery(new URL(request1.getUrl()).getQuery());
                        Map<String, List<String>> query2 = NetworkUtils.INSTANCE.parseQuery(new URL(request2.getUrl()).getQuery());
                        Set<String> mergedQueryKeys = new HashSet(query1.keySet());
                        mergedQueryKeys.addAll(query2.keySet());
                        for (String mergedQuery : mergedQueryKeys) {
                            if (!registeredParams.contains(mergedQuery)) {
                                List<String> value1 = query1.get(mergedQuery);
                                // A key missing on one side becomes an empty list, so a query with
                                // a=1 against one without a counts as a change.
                                value1 = value1 == null ? new ArrayList<>() : value1;
                                List<String> value2 = query2.get(mergedQuery);
                                value2 = value2 == null ? new ArrayList<>() : value2;
                                // List equality is order-sensitive, so the same values in a
                                // different order also count as a change.
                                if (!value1.equals(value2)) {
                                    Map<String, String> extra = new HashMap<>();
                                    extra.put("key", mergedQuery);
                                    extra.put("newValue", value1.toString());
                                    extra.put("oldValue", value2.toString());
                                    extra.put("interceptorId", interceptorName);
                                    Throwable throwable = new Throwable();
                                    ServiceManager.get().getService(IExceptionMonitor.class).monitorThrowable(throwable, "not valid query `" + mergedQuery + "`", extra);
                                    // The break stops after the first reported query key, matching
                                    // the single header report above.
                                    break;
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Created on the monitor thread, so the reported stack shows this job
                        // rather than the worker thread that sends it.
                        Throwable stack = new Throwable();
                        WorkerThread.getHandler().post(() -> {
                            Map<String, String> extra = new ArrayMap<>();
                            extra.put("from", "TTNetRequestComparator");
                            extra.put("sdk_version", "5.10.0-rc.4-capcut");
                            String detail = e.getMessage();
                            if (detail == null) {
                                detail = "TTNetRequestComparator exception";
                            }
                            ServiceManager.get().getService(IExceptionMonitor.class).monitorThrowable(stack, detail, extra);
                        });
                    }
                }
            });
        }
        return request1;
    }

    /**
     * Header names are used as given, so matching is case-sensitive, and a repeated name keeps
     * only its last value; a null list throws in the loop, which compare's catch reports.
     */
    private static Map<String, String> convertListToMap(List<Header> headers) {
        Map<String, String> res = new HashMap<>();
        for (Header h : headers) {
            res.put(h.getName(), h.getValue());
        }
        return res;
    }

    /**
     * Returns false at the first unregistered query name whose values differ between the two URLs,
     * and true otherwise.
     */
    private static boolean areQueryParamsValid(HttpUrl url1, HttpUrl url2, Set<String> params) {
        Set<String> url1Params = new HashSet(url1.queryParameterNames());
        Set<String> url2Params = new HashSet(url2.queryParameterNames());
        // 取合集统计
        url1Params.addAll(url2Params);
        for (String param : url1Params) {
            if (!params.contains(param)) {
                List<String> url1Values = url1.queryParameterValues(param);
                List<String> url2Values = url2.queryParameterValues(param);
                // Values are compared by count and as sets, so order and how often each value
                // repeats are ignored: [a, a, b] against [a, b, b] has size 3 on both sides and
                // equal sets {a, b}, so it passes.
                if (url1Values.size() != url2Values.size() || !new HashSet<>(url1Values).equals(new HashSet<>(url2Values))) {
                    return false;
                }
            }
        }
        return true;
    }

}
