package com.bytedance.lvpro.network;

import android.content.Context;

import com.bytedance.lvpro.ve_config.VEConfig;
import com.bytedance.ttnet.ITTNetDepend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * TTNet 依赖适配器
 *
 * 这个类实现了 TTNet 的 ITTNetDepend 接口，为 TTNet 提供必要的依赖注入。
 * 主要功能：
 * 1. 提供 Application Context
 * 2. 配置 TNC 服务器列表
 * 3. 提供应用的基本信息（如 AppId）
 * 4. 提供域名映射表
 *
 * 被调用位置：
 * - InitTTNetHelper#initTTNet 中通过 TTNetInit.setTTNetDepend 设置
 */
public class TTNetDependencyAdapter implements ITTNetDepend {
    /**
     * The context is kept exactly as given. InitTTNetHelper passes the same context it received.
     */
    private Context mContext;

    /**
     * 构造函数
     *
     * @param context 应用的 Context
     */
    public TTNetDependencyAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public int getAppId() {
        // The value from VEConfig.getAppId goes through Integer.valueOf and is unboxed on return.
        return Integer.valueOf(VEConfig.getAppId());
    }

    /**
     * 获取 TTNet 服务域名映射表
     *
     * @return 服务名到域名/地址的映射
     */
    @Override
    public Map<String, String> getTTNetServiceDomainMap() {
        // A new map is built on each call, so callers may change it without affecting later calls.
        Map<String, String> map = new HashMap<>();
        map.put("boe", "boe-service");
        map.put("httpdns", "203.0.113.10");
        map.put("netlog", "netlog.example");
        return map;
    }

    /**
     * 检查 HTTP 请求异常
     *
     * @param e           异常对象
     * @param failedUrls  失败的 URL 列表
     * @return 始终返回 0
     */
    @Override
    public int checkHttpRequestException(Throwable e, String[] failedUrls) {
        // Every exception gives 0, whatever is in failedUrls.
        return 0;
    }

    /**
     * 执行 GET 请求
     *
     * 空实现，返回空字符串。
     *
     * @param timeoutMs 超时时间（毫秒）
     * @param url       请求 URL
     * @return 响应字符串
     * @throws Exception 执行失败时抛出异常
     */
    @Override
    public String executeGet(int timeoutMs, String url) throws Exception {
        // No request is made. Every URL and timeout gives "".
        return "";
    }

    @Override
    public String getProviderString(Context context, String key, String def) {
        // def is ignored, so callers get "" even when they pass a fallback.
        return "";
    }

    /**
     * 保存 Map 到持久化存储
     *
     * 空实现。
     *
     * @param context   应用上下文
     * @param paramsMap 要保存的参数 Map
     */
    @Override
    public void saveMapToProvider(Context context, Map<String, ?> paramsMap) {}

    /**
     * 获取整型值
     *
     * @param context    应用上下文
     * @param valueName  值的名称
     * @param valueType  值的类型
     * @return 始终返回 0
     */
    @Override
    public int getProviderInt(Context context, String valueName, int valueType) {
        // valueName and valueType are ignored. The result is 0 for any setting.
        return 0;
    }

    /**
     * 检查是否使用 Cronet 插件
     *
     * @return true 表示使用 Cronet 插件
     */
    @Override
    public boolean isCronetPluginInstalled() {
        // This is a constant. It does not check whether any plugin is actually present.
        return true;
    }

    /**
     * 是否允许访问私有 API
     *
     * @return true
     */
    @Override
    public boolean isPrivateApiAccessEnabled() {
        return true;
    }

    /**
     * 网络配置更新回调
     *
     * 当网络配置（TNC 配置）更新时调用。
     *
     * @param tncData           TNC 配置数据
     * @param appInfoChanged     AppInfo 是否发生变化
     */
    @Override
    public void onNetConfigUpdate(JSONObject tncData, boolean appInfoChanged) {}

    @Override
    public void mobOnEvent(Context context, String tag, String event, JSONObject params) {}

    /**
     * 获取域名反向映射表
     *
     * @return null，不需要反向映射
     */
    @Override
    public Map<String, String> getHostReverseMap() {
        // This is null, not an empty map.
        return null;
    }

    /**
     * 获取域名后缀
     *
     * @return 空字符串
     */
    @Override
    public String getHostSuffix() {
        return "";
    }

    /**
     * 获取 CDN 域名后缀
     *
     * @return 空字符串
     */
    @Override
    public String getCdnHostSuffix() {
        return "";
    }

    /**
     * 获取 API 前缀
     *
     * @return 空字符串
     */
    @Override
    public String getApiIHostPrefix() {
        return "";
    }

    /**
     * 返回共享 Cookie 的主域名
     *
     * @return 空字符串
     */
    @Override
    public String getShareCookieMainDomain() {
        return "";
    }

    /**
     * 获取 TNC 配置服务器列表
     *
     * 这些服务器用于获取动态的 TNC 配置。
     *
     * @return 域名数组
     */
    @Override
    public String[] getConfigServers() {
        // All three slots hold the same host, so whichever index is chosen, the same server is
        // reached.
        String[] domain = new String[3];

        domain[0] = "config-server.example";
        domain[1] = "config-server.example";
        domain[2] = "config-server.example";
        return domain;
    }

    /**
     * 获取 Cookie 刷新路径列表
     *
     * @return null，不提供
     */
    @Override
    public ArrayList<String> getCookieFlushPathList() {
        // This is null, not an empty list.
        return null;
    }

    /**
     * 共享 Cookie 配置更新回调
     *
     * @param sharePathArray Cookie 共享路径数组的 JSON
     */
    @Override
    public void onShareCookieConfigUpdated(String sharePathArray) {}

    /**
     * App 配置更新回调
     *
     * 空实现。
     *
     * @param context          上下文
     * @param appConfigRemote App 远端配置
     */
    @Override
    public void onAppConfigUpdated(Context context, JSONObject appConfigRemote) {}

    /**
     * 冷启动完成回调
     */
    @Override
    public void onColdStartFinish() {}

    /**
     * 监控日志发送回调
     *
     * @param type 类型
     * @param info 日志信息
     */
    @Override
    public void monitorLogSend(String type, JSONObject info) {}
}
