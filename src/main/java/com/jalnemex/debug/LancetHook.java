/*
 * Instruments an SDK at build time through Lancet hooks. The server config's defer interval is
 * forced to zero, each resumed Activity is handed to AlertManager, and every intercepted request
 * and its response go to AlertManager or SandboxTestManager.
 */
package com.jalnemex.debug;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jalnemex.core.adapter.TTKResponse;
import com.jalnemex.core.api.ITTKOrbuRequest;
import com.jalnemex.core.api.ITTKOrbuRequestPayload;
import com.jalnemex.debug.ui.AlertManager;

import me.ele.lancet.base.Origin;
import me.ele.lancet.base.Scope;
import me.ele.lancet.base.This;
import me.ele.lancet.base.annotations.ImplementedInterface;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

import ttp.orbu.sdk.ITTPOrbuRequest;
import ttp.orbu.sdk.TTPOrbuResponse;

public class LancetHook {

    @TargetClass("ttp.orbu.sdk.configuration.model.ServerConfig")
    @Insert("getServiceDeferIntervalInSeconds")
    public final Integer getServiceDeferIntervalInSeconds() {
        // The original getter still runs so its value can be logged, but that value is discarded
        // and callers always receive 0.
        int originValue = (int) Origin.call();
        Log.d("LancetHook", "getServiceDeferIntervalInSeconds originValue:" + originValue);
        return 0;
    }


    @Proxy("onResume")
    @TargetClass(scope =  Scope.ALL_SELF , value = "android.app.Activity")
    public void onResume() {
        Object o = This.get();
        // Only an Activity is recorded, so AlertManager tracks the screen being resumed. The
        // original onResume runs afterwards in every case.
        if (o instanceof Activity) {
            AlertManager.INSTANCE.setCurrentActivity((Activity) o);
        }
        Origin.callVoid();
    }

    /**
     * 监听所有接口调用
     */
    @Insert("shouldInterceptTTKRequest")
    @TargetClass("com.jalnemex.core.impl.TTPOrbuDelegate")
    public <T extends ITTKOrbuRequestPayload> TTKResponse shouldInterceptTTKRequest(@NonNull ITTKOrbuRequest<T> request) {
        // The original method runs first, so the listener sees the real response, which is
        // returned unchanged.
        TTKResponse response = (TTKResponse) Origin.call();
        AlertManager.INSTANCE.onEvent(request,response);
        return response;
    }


    /**
     * 将每次请求及其响应交给 SandboxTestManager
     */
    @Insert("shouldInterceptRequest")
    @ImplementedInterface(value = "ttp.orbu.sdk.ITTPOrbuInterceptor")
    public TTPOrbuResponse shouldInterceptRequest(ITTPOrbuRequest request) {
        // This applies to every class implementing the interceptor interface. Each request reaches
        // SandboxTestManager only after the original call has produced its response.
        TTPOrbuResponse response = (TTPOrbuResponse) Origin.call();
        SandboxTestManager.INSTANCE.onCall(request, response);
        return response;
    }
}
