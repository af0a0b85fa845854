/*
 * Base class with no-op hooks: the two param hooks return input unchanged and the after-pack hook
 * does nothing, so subclasses override only needed stages.
 */
package com.bytedance.applog.plugin;

import com.bytedance.applog.store.EventV3;

import org.json.JSONObject;

/**
 * @description: 主要用于处理事件
 */
public abstract class EventProcessPlugin extends AbsPlugin{

    public String processEventV3ParamsBeforeInsertDB(EventV3 eventV3, String eventV3Params){
        return eventV3Params;
    }

    public JSONObject processEventV3ParamsBeforePack(EventV3  eventV3, JSONObject eventV3Params){
        return eventV3Params;
    }

    public  void processAfterSenderPacks(){

    }
}
