/*
 * Switches crash uploads to TTNet by registering DefaultTTNetImpl as the HTTP service; passing
 * false leaves the current service untouched.
 */
package com.bytedance.crash.upload.network;

import com.bytedance.crash.NpthNetworkApi;

/**
 * NPTH网络相关配置接口提供类
 */
public class NpthNetworkConfig {

    /**
     * 参数是否启用TTNet替代系统网络进行上传上报操作。
     *
     * @param useTTNetEnable 该参数不为false时设置NPTH使用HttpService的默认实现，使用TTNet进行NPTH的上传使用。
     */
    public static void useTTNetEnable(boolean useTTNetEnable) {
        if (useTTNetEnable) {
            NpthNetworkApi.setHttpService(new DefaultTTNetImpl());
        }
    }
}
