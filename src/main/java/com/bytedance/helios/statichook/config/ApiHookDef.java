/*
 * Holds the description of one hooked API. Every field except the two invoker arrays is final and
 * set once by the constructor, while the invoker names and the resolved invokers can be replaced
 * later through their setters. The constructor and getters hand over the same array objects with
 * no copies, so a change to a returned array is seen by every holder.
 */
package com.bytedance.helios.statichook.config;

import com.bytedance.helios.statichook.api.ActionInvoker;

/**
 * One entry of the static-hook dictionary: an API, the resource and permissions it touches, its
 * data types and the invokers that run around its calls (by name until ApiHookConfig resolves them).
 */
public class ApiHookDef {
    public final int id;
    public final String abstractOfApi;
    private final String resourceId;
    private final String resourceName;
    public final String[] permissions;
    public final byte permissionType;
    private final String[] dataTypes;
    public final String invokeType;
    private String[] actionInvokerNames;
    private ActionInvoker[] actionInvokers;

    /**
     * actionInvokers is not set here, so getActionInvokers returns null until setActionInvokers is
     * called.
     */
    public ApiHookDef(int id, String abstractOfApi, String resourceId, String resourceName, String[] permissions,
                      byte permissionType, String[] dataTypes, String[] actionInvokerNames, String invokeType) {
        this.id = id;
        this.abstractOfApi = abstractOfApi;
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.permissions = permissions;
        this.permissionType = permissionType;
        this.dataTypes = dataTypes;
        this.actionInvokerNames = actionInvokerNames;
        this.invokeType = invokeType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String[] getDataTypes() {
        return dataTypes;
    }

    public String[] getActionInvokerNames() {
        return actionInvokerNames;
    }

    public void setActionInvokerNames(String[] actionInvokerNames) {
        this.actionInvokerNames = actionInvokerNames;
    }

    public ActionInvoker[] getActionInvokers() {
        return actionInvokers;
    }

    /**
     * Replaces this array on its own; no check links its length or order to actionInvokerNames.
     */
    public void setActionInvokers(ActionInvoker[] actionInvokers) {
        this.actionInvokers = actionInvokers;
    }
}
