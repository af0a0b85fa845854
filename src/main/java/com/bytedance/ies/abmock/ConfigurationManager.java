package com.bytedance.ies.abmock;

import android.content.Context;

import com.bytedance.ies.abmock.datacenter.DataProvider;
import com.bytedance.ies.abmock.datacenter.Provider;
import com.bytedance.ies.abmock.datacenter.mock.IConfigMock;

/**
 * Sets the settings SDK up for the app: the Context its stores are opened with, the host's
 * provider options and the mock (debug overrides), which is consulted only when mocking is
 * supported.
 */
public class ConfigurationManager {
    private static final ConfigurationManager INSTANCE = new ConfigurationManager();

    private static final IConfigMock NO_MOCK = new IConfigMock() {
        @Override
        public boolean enable() {
            return false;
        }

        @Override
        public Object get(String key) {
            return null;
        }
    };

    private volatile Context context;
    private volatile boolean supportMock;
    private volatile IConfigMock configMock = NO_MOCK;

    public static ConfigurationManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Provider provider, IConfigMock mock, boolean supportMock) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.configMock = mock != null ? mock : NO_MOCK;
        this.supportMock = supportMock;
        DataProvider.getInstance().init(provider, this.configMock);
    }

    public Context getContext() {
        return context;
    }

    public boolean isSupportMock() {
        return supportMock;
    }

    public IConfigMock getConfigMock() {
        return configMock;
    }
}
