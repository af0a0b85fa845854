package com.bytedance.applog.monitor.observer;

import com.bytedance.applog.monitor.v3.EventStage;
import com.bytedance.applog.monitor.v3.StageEventType;

/**
 * Told each time an event reaches a stage of its way to the server.
 */
public interface StageObserver {
    void onStage(String tag, int id, EventStage eventStage, String subTag, String customParams, long startTime,
                 StageEventType stageEventType);
}
