/*
 * Static registry of live MonitorObservable instances, used to add or remove a stage observer on
 * all of them at once.
 */
package com.bytedance.applog.monitor.observer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理所有已创建的 MonitorObservable，统一为其添加或移除阶段观察者
 */
public class MonitorObservables {
    private static final CopyOnWriteArrayList<MonitorObservable> observables = new CopyOnWriteArrayList<>();

    public static void addObservable(MonitorObservable observable) {
        observables.add(observable);
    }

    public static void removeObservable(MonitorObservable observable) {
        observables.remove(observable);
    }

    public static void addStageObserver(StageObserver observer) {
        // Reaches only observables registered now; ones created later start without this observer,
        // and adding it twice makes it notified twice.
        for (MonitorObservable observable : observables) {
            observable.addStageObserver(observer);
        }
    }

    public static void removeStageObserver(StageObserver observer) {
        for (MonitorObservable observable : observables) {
            observable.removeStageObserver(observer);
        }
    }
}
