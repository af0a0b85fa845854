/*
 * A mutable record of one sensitive-API call, created with the fixed type tag "PrivacyEvent" and
 * filled in by whoever handles the call. Scalar fields pass through paired getters and setters.
 * The collections and the control extra are final and built with the event, so callers fill them
 * through the returned references rather than replace them. String fields start empty rather than
 * null, and the start time is read from the wall clock when the object is built.
 */
package com.bytedance.helios.api.consumer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One call of a sensitive API as the monitor saw it: which API (id, name, class, member), where
 * and when it was called, how control handled it and what the report carries.
 */
public class PrivacyEvent extends Event {
    /**
     * Stays 0 until setEventId is called.
     */
    private int eventId;
    private String eventName = "";
    private String eventSubType = "";
    private String eventSource = "";
    private String className = "";
    private String memberName = "";
    private String resourceId = "";
    private String permissionType = "";
    private boolean reflection;
    /**
     * Wall-clock milliseconds taken when the event object is constructed; setStartedTime replaces
     * it.
     */
    private long startedTime = System.currentTimeMillis();
    /**
     * A plain HashMap, so its keys keep no order, unlike offlineExtra below.
     */
    private final Map<String, Object> startedExtraInfo = new HashMap<>();
    /**
     * Drops duplicates and keeps first-insertion order, which toString prints; adding "a", "b",
     * "a" gives [a, b].
     */
    private final Set<String> warningTypes = new LinkedHashSet<>();
    /**
     * Keeps insertion order and holds string values only.
     */
    private final Map<String, String> offlineExtra = new LinkedHashMap<>();
    private boolean needUploadALog;
    private String eventTriggerScene = "";
    private String eventCallStackStr = "";
    private String userRegion = "";
    private String eventThreadName = "";
    private boolean filterEventExtraInfo;
    private String attributeRuleIds = "";
    private String signatures = "";
    private boolean checkBothSyncAndAsync;
    private Throwable throwable;
    /**
     * Starts with returnType null and intercept result (false, null), meaning not intercepted
     * until control sets it.
     */
    private final ControlExtra controlExtra = new ControlExtra();

    public PrivacyEvent() {
        // The tag matches what a Consumer returns from getConsumeTargetTag to take only these
        // events; eventType stays writable through Event.
        super("PrivacyEvent");
    }

    public int getEventId() { return eventId; }
    public void setEventId(int eventId) { this.eventId = eventId; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public String getEventSubType() { return eventSubType; }
    public void setEventSubType(String eventSubType) { this.eventSubType = eventSubType; }
    public String getEventSource() { return eventSource; }
    public void setEventSource(String eventSource) { this.eventSource = eventSource; }
    public String getClassName() { return className; }
    public void setClassName(String className) { this.className = className; }
    public String getMemberName() { return memberName; }
    public void setMemberName(String memberName) { this.memberName = memberName; }
    public String getResourceId() { return resourceId; }
    public void setResourceId(String resourceId) { this.resourceId = resourceId; }
    public String getPermissionType() { return permissionType; }
    public void setPermissionType(String permissionType) { this.permissionType = permissionType; }
    public boolean isReflection() { return reflection; }
    public void setReflection(boolean reflection) { this.reflection = reflection; }
    public long getStartedTime() { return startedTime; }
    public void setStartedTime(long startedTime) { this.startedTime = startedTime; }
    /**
     * These three getters return the live fields, not copies, so writes through them change the
     * event itself.
     */
    public Map<String, Object> getStartedExtraInfo() { return startedExtraInfo; }
    public Set<String> getWarningTypes() { return warningTypes; }
    public Map<String, String> getOfflineExtra() { return offlineExtra; }
    /**
     * Kotlin callers see this pair as the property needUploadALog, and the is-prefixed pairs as
     * isReflection and isCheckBothSyncAndAsync; renaming a getter renames that property.
     */
    public boolean getNeedUploadALog() { return needUploadALog; }
    public void setNeedUploadALog(boolean needUploadALog) { this.needUploadALog = needUploadALog; }
    public String getEventTriggerScene() { return eventTriggerScene; }
    public void setEventTriggerScene(String eventTriggerScene) { this.eventTriggerScene = eventTriggerScene; }
    public String getEventCallStackStr() { return eventCallStackStr; }
    public void setEventCallStackStr(String eventCallStackStr) { this.eventCallStackStr = eventCallStackStr; }
    public String getUserRegion() { return userRegion; }
    public void setUserRegion(String userRegion) { this.userRegion = userRegion; }
    public String getEventThreadName() { return eventThreadName; }
    public void setEventThreadName(String eventThreadName) { this.eventThreadName = eventThreadName; }
    public boolean getFilterEventExtraInfo() { return filterEventExtraInfo; }
    public void setFilterEventExtraInfo(boolean filterEventExtraInfo) { this.filterEventExtraInfo = filterEventExtraInfo; }
    public String getAttributeRuleIds() { return attributeRuleIds; }
    public void setAttributeRuleIds(String attributeRuleIds) { this.attributeRuleIds = attributeRuleIds; }
    public String getSignatures() { return signatures; }
    public void setSignatures(String signatures) { this.signatures = signatures; }
    public boolean isCheckBothSyncAndAsync() { return checkBothSyncAndAsync; }
    public void setCheckBothSyncAndAsync(boolean checkBothSyncAndAsync) { this.checkBothSyncAndAsync = checkBothSyncAndAsync; }
    /**
     * Null until setThrowable is called.
     */
    public Throwable getThrowable() { return throwable; }
    public void setThrowable(Throwable throwable) { this.throwable = throwable; }
    /**
     * Returns the event's own instance, so a decision written into it is seen by every holder of
     * this event.
     */
    public ControlExtra getControlExtra() { return controlExtra; }

    @Override
    public String toString() {
        // Prints only id, name, type, source, start time and warnings; getEventType() reflects any
        // later change to the type.
        return "PrivacyEvent(id=" + eventId + ", name=" + eventName + ", type=" + getEventType() + ", source="
                + eventSource + ", startedTime=" + startedTime + ", warningTypes=" + warningTypes + ")";
    }
}
