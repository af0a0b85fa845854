/*
 * A mutable event record whose state lives in public fields that callers write directly. copy()
 * yields a second event with its own collections and HandleResult. refreshEvent() reuses one event
 * for a new invocation, keeping its identity, sampling and scenes but resetting the per-call
 * decisions. A freshly built event starts with empty strings and collections, a random uuid and
 * the build time in callTime.
 */
package com.bytedance.helios.api.consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The common part of every monitored API event: the invocation, where and when it happened, how
 * it is sampled, what the pipelines decided about it and what goes into its report.
 */
public class BaseEvent {
    public OriginalInvokeContext invokeContext;
    public String eventType = "";
    public String eventSource = "native";
    public String settingsVersion = "";
    public String userRegion = "";
    public String regionSource = "";
    public String currentRegion = "";
    public String currentPage = "";
    public boolean background;
    public DefaultSampleRateModel sampleRateModel = new DefaultSampleRateModel(false, false, false, null);
    public HandleResult handleResult = new HandleResult();
    /**
     * Random per event. Both copy() and refreshEvent() keep it, so a copy shares its source's id.
     */
    public String uuid = UUID.randomUUID().toString();
    public Set<String> monitorScenes = new LinkedHashSet<>();
    /**
     * The linked collections keep insertion order, but engineParams and extraInfo are plain
     * HashMaps whose order is not kept.
     */
    public Set<String> reportTags = new LinkedHashSet<>();
    public List<ReportParam> reportParams = new ArrayList<>();
    public Map<String, Object> engineParams = new HashMap<>();
    public Map<String, Object> extraInfo = new HashMap<>();
    public Map<String, Double> strategyIds = new LinkedHashMap<>();
    public List<Object> hitRules = new ArrayList<>();
    public List<OperateHistory> operateHistory = new ArrayList<>();
    public Set<String> appScenes = new LinkedHashSet<>();
    public String stackTrace;
    public Throwable throwable;
    public boolean inventoryCollection;
    public Double inventorySample;
    public boolean finalModified;
    /**
     * Set at construction and again by each refreshEvent, while copy() carries the source's time
     * over.
     */
    public long callTime = System.currentTimeMillis();
    public String sdkVersion = "";

    public boolean isBackground() {
        return background;
    }

    public boolean isFinalModified() {
        return finalModified;
    }

    /**
     * A copy whose collections are new, so changing one event leaves the other alone.
     */
    public BaseEvent copy() {
        BaseEvent e = new BaseEvent();
        // Only containers are new: invokeContext, stackTrace, throwable and the elements inside
        // the lists (ReportParam, OperateHistory, rules) are shared with the source, so mutating
        // one of them shows in both events.
        e.invokeContext = invokeContext;
        e.eventType = eventType;
        e.eventSource = eventSource;
        e.settingsVersion = settingsVersion;
        e.userRegion = userRegion;
        e.regionSource = regionSource;
        e.currentRegion = currentRegion;
        e.currentPage = currentPage;
        e.background = background;
        // Shared, not copied, so both events point to one sample rate model.
        e.sampleRateModel = sampleRateModel;
        // Copied so that marking fuse or modify on one event leaves the other's decision
        // unchanged.
        e.handleResult = handleResult.copy();
        e.uuid = uuid;
        e.monitorScenes = new LinkedHashSet<>(monitorScenes);
        e.reportTags = new LinkedHashSet<>(reportTags);
        e.reportParams = new ArrayList<>(reportParams);
        e.engineParams = new HashMap<>(engineParams);
        e.extraInfo = new HashMap<>(extraInfo);
        e.strategyIds = new LinkedHashMap<>(strategyIds);
        e.hitRules = new ArrayList<>(hitRules);
        e.operateHistory = new ArrayList<>(operateHistory);
        e.appScenes = new LinkedHashSet<>(appScenes);
        e.stackTrace = stackTrace;
        e.throwable = throwable;
        e.inventoryCollection = inventoryCollection;
        e.inventorySample = inventorySample;
        e.finalModified = finalModified;
        e.callTime = callTime;
        e.sdkVersion = sdkVersion;
        return e;
    }

    /**
     * Starts the event over for another invocation: the decisions and report tags of the last one
     * are dropped.
     */
    public void refreshEvent(OriginalInvokeContext context) {
        // Everything else survives the refresh, including uuid, scenes, reportParams,
        // engineParams, extraInfo, strategyIds, operateHistory, stackTrace and sampleRateModel.
        invokeContext = context;
        // New objects are assigned rather than cleared, so a copy holding the old HandleResult or
        // tag set keeps the last invocation's values.
        handleResult = new HandleResult();
        reportTags = new LinkedHashSet<>();
        hitRules = new ArrayList<>();
        finalModified = false;
        callTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // Prints null for the id while no invokeContext is set, instead of throwing.
        return "BaseEvent(id=" + (invokeContext != null ? invokeContext.getId() : null) + ", type=" + eventType
                + ", source=" + eventSource + ", uuid=" + uuid + ", reportTags=" + reportTags + ", handleResult="
                + handleResult + ")";
    }

    /**
     * What the pipelines decided: report it, drop it (with the result the call returns instead),
     * modify it, or leave it out of control.
     */
    public static class HandleResult {
        /**
         * A new result has every flag false and fuseResult null.
         */
        public boolean report;
        public boolean fuse;
        public boolean modify;
        public boolean filter;
        public Object fuseResult;

        public boolean isReport() {
            return report;
        }

        public boolean isFuse() {
            return fuse;
        }

        public boolean isModify() {
            return modify;
        }

        public boolean isFilter() {
            return filter;
        }

        /**
         * Package-private and called by BaseEvent.copy; fuseResult is shared, not duplicated.
         */
        HandleResult copy() {
            HandleResult r = new HandleResult();
            r.report = report;
            r.fuse = fuse;
            r.modify = modify;
            r.filter = filter;
            r.fuseResult = fuseResult;
            return r;
        }

        @Override
        public String toString() {
            // fuseResult is left out of the text.
            return "HandleResult(report=" + report + ", fuse=" + fuse + ", modify=" + modify + ", filter=" + filter + ")";
        }
    }

    /**
     * One change made to the request, with the key/value pairs it touched.
     */
    public static class OperateHistory {
        /**
         * Both fields start null and no constructor sets them, so a reader must allow a null pairs
         * map.
         */
        public String operate;
        public Map<String, Object> pairs;
    }
}
