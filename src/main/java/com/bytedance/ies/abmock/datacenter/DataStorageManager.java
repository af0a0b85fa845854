/*
 * Holds one shared DataStorageProvider, starting with DefaultDataStorage and replaceable through
 * setProvider. It also keeps two exposure flags that are stored and returned here without further
 * use.
 */
package com.bytedance.ies.abmock.datacenter;

public class DataStorageManager {
    private static final DataStorageManager INSTANCE = new DataStorageManager();
    /**
     * Volatile so a provider set on one thread is seen by others.
     */
    private volatile DataStorageProvider mProvider;

    private boolean mIsExposureCacheEnable;

    private boolean mIsExposureUseSingleProcess;


    private DataStorageManager() {
        mProvider = new DefaultDataStorage();
    }

    public static DataStorageManager getInstance() {
        return INSTANCE;
    }

    public void setExposureCacheEnabled(boolean enabled) {
        this.mIsExposureCacheEnable = enabled;
    }

    public void setExposureSingleProcess(boolean isExposureUseSingleProcess) {
        mIsExposureUseSingleProcess = isExposureUseSingleProcess;
    }

    public boolean isExposureCacheEnable() {
        return mIsExposureCacheEnable;
    }

    public boolean isExposureUseSingleProcess() {
        return mIsExposureUseSingleProcess;
    }

    public void setProvider(DataStorageProvider provider) {
        mProvider = provider;
    }

    public DataStorageProvider getProvider() {
        return this.mProvider;
    }

    public void addProviderListener(DataStorageProvider.IDataStorageLoadListener listener) {
        // Reading the field once keeps the null check and the call on the same provider, even if
        // setProvider runs concurrently.
        DataStorageProvider provider = this.mProvider;
        if (provider != null) {
            provider.addLoadListener(listener);
        }
    }

}
