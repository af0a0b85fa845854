package com.bytedance.helios.api.consumer;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * What control decided for a sensitive API call: whether it is intercepted and the value it then
 * returns, the call's return type, and extras the rules attached.
 */
public class ControlExtra {
    private String returnType;
    private Pair<Boolean, Object> interceptResult = new Pair<>(false, null);
    private final Map<String, Object> extra = new HashMap<>();

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public Pair<Boolean, Object> getInterceptResult() {
        return interceptResult;
    }

    public void setInterceptResult(Pair<Boolean, Object> interceptResult) {
        this.interceptResult = interceptResult;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }
}
