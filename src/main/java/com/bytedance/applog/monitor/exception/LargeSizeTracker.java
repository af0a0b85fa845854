/*
 * Tracks sized events in a time window and fires a callback once their summed size passes a
 * threshold. addEvent records each event in a FIFO list and in per-key aggregates keyed by type
 * and name, drops entries older than the window measured back from the new timestamp, then
 * compares the running total with the threshold. When the total is exceeded, the aggregates go to
 * the callback and all state is reset, so each report covers only events since the last one. Every
 * change to this state happens inside the synchronized addEvent.
 */
package com.bytedance.applog.monitor.exception;

import com.bytedance.applog.monitor.v3.StageEventType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 使用滑动窗口追踪大集合大小事件
 */
public class LargeSizeTracker {
    private final LinkedList<Event> events;
    private final Map<String, LargeSizeItem> eventCount;
    private long currentTotalSize;
    private final long threshold;
    private final LargeSizeCallback callback;
    private final long periodMillis;

    public interface LargeSizeCallback {
        void onLargeSizeDetected(Map<String, LargeSizeItem> eventMap);
    }

    public LargeSizeTracker(long periodMillis, long threshold, LargeSizeCallback callback) {
        this.periodMillis = periodMillis;
        events = new LinkedList<>();
        eventCount = new HashMap<>();
        this.threshold = threshold;
        this.callback = callback;
    }

    /**
     * Example with periodMillis 1000 and threshold 500: size 300 at t=0, then size 300 at t=900,
     * keeps both (cutoff -100), so the total of 600 fires the callback; had the second come at
     * t=1500, cutoff 500 would drop the first and leave 300.
     */
    public synchronized void addEvent(StageEventType type, String event, long timestamp, long size) {
        Event e = new Event(type, event, timestamp, size);
        events.add(e);

        String key = type + ":" + event;
        LargeSizeItem item = eventCount.get(key);
        if (item == null) {
            eventCount.put(key, new LargeSizeItem(event, 1, size));
        } else {
            item.count++;
            item.totalSize += size;
        }

        currentTotalSize += size;

        removeExpiredEvents(timestamp);

        if (currentTotalSize > threshold) {
            triggerCallback();
        }
    }

    /**
     * Scans only from the head and stops at the first event inside the window, so it relies on
     * timestamps arriving in non-decreasing order; an event exactly at the cutoff is kept. A key
     * whose count is one is removed rather than decremented.
     */
    private void removeExpiredEvents(long currentTime) {
        // 移除时间戳早于 currentTime - periodMillis 的事件
        while (!events.isEmpty() && events.getFirst().timestamp < currentTime - periodMillis) {
            Event oldEvent = events.removeFirst();
            String key = oldEvent.type + ":" + oldEvent.name;
            LargeSizeItem item = eventCount.get(key);
            if (item != null) {
                if (item.count > 1) {
                    item.count--;
                    item.totalSize -= oldEvent.size;
                } else {
                    eventCount.remove(key);
                }
                currentTotalSize -= oldEvent.size;
            }
        }
    }

    /**
     * Runs while addEvent holds the lock, so the callback runs inside it too; the copied map holds
     * the same LargeSizeItem objects, which the tracker no longer touches once its own map is
     * cleared.
     */
    private void triggerCallback() {
        // 拷贝 eventCount，随后清空原集合
        Map<String, LargeSizeItem> largeEvents = new HashMap<>(eventCount);

        // 清空当前的 events 列表和计数器
        eventCount.clear();
        events.clear();
        currentTotalSize = 0;

        // 调用回调函数
        if (callback != null) {
            callback.onLargeSizeDetected(largeEvents);
        }
    }

    public int getEventSize() {
        return events.size();
    }

    public long getCurrentTotalSize() {
        return currentTotalSize;
    }

    static class Event {
        StageEventType type;
        String name;
        long timestamp;
        long size;

        public Event(StageEventType type, String name, long timestamp, long size) {
            this.type = type;
            this.name = name;
            this.timestamp = timestamp;
            this.size = size;
        }
    }

    public static class LargeSizeItem {
        public String eventName;
        public int count;
        public long totalSize;

        public LargeSizeItem(String eventName, int count, long totalSize) {
            this.eventName = eventName;
            this.count = count;
            this.totalSize = totalSize;
        }

        @Override
        public String toString() {
            return "LargeSizeItem{" +
                    "eventName='" + eventName + '\'' +
                    ", count=" + count +
                    ", totalSize=" + totalSize +
                    '}';
        }
    }
}
