package com.bytedance.ies.abmock.datacenter;

/** Changes the stored A/B values. */
public interface ABValueProvider {
    void erase(String key);
}
