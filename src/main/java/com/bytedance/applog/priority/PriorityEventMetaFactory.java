package com.bytedance.applog.priority;

/**
 * Supplies what each priority event carries besides its own parameters: its id and index, the
 * monitor staining, the network type, the A/B version and the user.
 */
public interface PriorityEventMetaFactory {
    long eventId();

    int sentryStainedValue(String sdkAppId);

    long eventIndex();

    int nt();

    String abSdkVersion();

    PriorityUser user();
}
