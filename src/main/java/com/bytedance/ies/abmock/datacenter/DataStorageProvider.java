package com.bytedance.ies.abmock.datacenter;

import com.bytedance.ies.abmock.datacenter.storage.IDataStorage;

/**
 * Opens the stores of the data center, one per kind of config.
 */
public interface DataStorageProvider {
    IDataStorage provideConfigRepo();

    IDataStorage provideLibraConfigRepo();

    IDataStorage provideLaunchConfigRepo();

    IDataStorage provideUnregisterConfigRepo();

    IDataStorage provideCDNConfigRepo();

    IDataStorage provideCDNInfoRepo();

    IDataStorage provideCDNRowConfigRepo();

    void addLoadListener(IDataStorageLoadListener listener);

    /** Told when a store has loaded its values. */
    interface IDataStorageLoadListener {
        void onLoaded(String repoName);
    }
}
