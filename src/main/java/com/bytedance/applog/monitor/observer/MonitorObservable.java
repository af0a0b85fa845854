/*
 * Fans stage notifications out to a list of observers, and registers itself with
 * MonitorObservables on construction so that global observer changes reach it until destroy
 * unregisters it.
 */
package com.bytedance.applog.monitor.observer;

import com.bytedance.applog.monitor.v3.EventStage;
import com.bytedance.applog.monitor.v3.StageEventType;

import java.util.concurrent.CopyOnWriteArrayList;

public class MonitorObservable {
    private final CopyOnWriteArrayList<StageObserver> stageObservers;

    public MonitorObservable() {
        stageObservers = new CopyOnWriteArrayList<>();
        MonitorObservables.addObservable(this);
    }

    /**
     * Only leaves the registry; observers already added stay attached.
     */
    public void destroy() {
        MonitorObservables.removeObservable(this);
    }

    public void addStageObserver(StageObserver observer) {
        stageObservers.add(observer);
    }

    public void removeStageObserver(StageObserver observer) {
        stageObservers.remove(observer);
    }

    public void stage(String tag, int id, EventStage eventStage,
                      String subTag, String customParams, long startTime, StageEventType stageEventType) {
        if (stageObservers.isEmpty()) {
            return;
        }
        // The copy-on-write list lets observers be added or removed during this loop, which
        // iterates a snapshot; an exception from one observer stops the rest.
        for (StageObserver observer : stageObservers) {
            observer.onStage(tag, id, eventStage, subTag, customParams, startTime, stageEventType);
        }
    }

}
