package com.bytedance.lvpro.network;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.bdinstall.Level;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.cronet.impl.SsCronetHttpClient;
import com.bytedance.frameworks.baselib.network.http.storeregion.StoreRegionManager;
import com.bytedance.lvpro.applog.ByteInfoLogger;
import com.bytedance.lvpro.jni_bridge.NativeProxy;
import com.bytedance.privacy.basics.Region;
import com.bytedance.privacy.region.RegionManager;
import com.bytedance.ttnet.TTNetInit;
import com.bytedance.ttnet.cronet.CronetDataStorageAccess;
import com.bytedance.ttnet.http.HttpRequestInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * InitTTNetHelper - 网络层初始化辅助类
 *
 * 这个类负责 TTNet 网络库的初始化。
 * 主要功能：
 * 1. 初始化 TTNet 网络库（基于 Cronet 内核）
 * 2. 设置网络请求处理和监控钩子
 * 3. 提供默认 TNC 配置
 * 4. 处理地区存储相关的 Cookie 和 Header
 */
public class InitTTNetHelper {

    private static final String TAG = "InitTTNetHelper";

    // 全局 Context，保存应用上下文
    private static Context mContext;

    // Native 接口代理，通过 JNI 调用 C++ 层功能
    private final static INativeInterfaceProvider sNativeInterface =
            NativeProxy.create(INativeInterfaceProvider.class);

    // ==================== HTTP 请求/响应头常量 ====================

    // 应用初始化地区请求头
    public final static String APP_INIT_REGION_HEADER = "x-tt-app-init-region";

    // 日志 ID 请求头，用于追踪请求链路
    public final static String LOG_ID_HEADER = "x-tt-logid";

    // 安全用户 ID 请求头
    public final static String STORE_SEC_UID_HEADER = "x-tt-store-sec-uid";

    // Set-Cookie 响应头，用于获取地区信息
    public final static String SET_COOKIE = "Set-Cookie";

    // 国家代码 Cookie 前缀
    public final static String STORE_COUNTRY_CODE_COOKIE = "store-country-code=";

    // 国家代码来源 Cookie 前缀
    public final static String STORE_COUNTRY_CODE_SOURCE_COOKIE = "store-country-code-src=";

    // TNC 配置相关 Header
    public final static String TNC_ATTR_HEADER = "x-tt-tnc-attr";        // TNC 属性
    public final static String TNC_ETAG_HEADER = "x-ss-etag";           // TNC ETag
    public final static String TNC_CONFIG_HEADER = "x-tt-tnc-config";   // TNC 配置
    /**
     * This is compared against exactly "1" in updateStoreRegionForCronet.
     */
    public final static String WITH_TNC_CONFIG_HEADER = "x-tt-with-tnc"; // 是否携带 TNC 配置

    // ==================== 内存日志配置 ====================

    // 单个日志文件最大大小（2MB）
    private final static int ALOG_PER_FILE_SZIE = 2 * 1024 * 1024;

    // 日志目录最大大小（20MB）
    private final static int ALOG_MAX_DIR_SIZE = 20 * 1024 * 1024;
    // 全局请求拦截钩子，用于在请求发送前处理通用参数
    public static NetworkParams.ApiProcessHook<HttpRequestInfo> sApiProcessHook;

    // 全局监控钩子，用于监控请求的成功/失败
    public static NetworkParams.MonitorProcessHook<HttpRequestInfo> sMonitorProcessHook;

    /**
     * 初始化 TTNet 网络库
     *
     * 初始化流程：
     * 1. 注入依赖（CronetDependAdapter#inJect）
     * 2. 设置监控钩子（监控请求成功/失败）
     * 3. 设置 API 处理钩子（添加通用参数）
     * 4. 配置存储地区相关参数
     * 5. 初始化 TTNet 核心
     * 6. 预初始化 Cronet 内核
     *
     * @param context     应用的 Context
     * @param application Application 对象
     * @return true 表示初始化成功，false 表示失败
     */
    public static boolean initTTNet(final Context context, Application application) {
        // 注入 Cronet 依赖适配器，连接 TTNet 和 Cronet
        CronetDependAdapter.inJect();

        // 初始化监控钩子
        // 这里是空实现，如果需要监控请求结果可以在这里添加逻辑
        sMonitorProcessHook = new NetworkParams.MonitorProcessHook<HttpRequestInfo>() {
            /**
             * 请求成功监控回调
             * @param callStartTime    请求开始时间
             * @param callCostTime     请求耗时
             * @param url              请求 URL
             * @param ip               请求的服务器 IP
             * @param detail           请求详情对象
             */
            @Override
            public void monitorApiOk(long callStartTime, long callCostTime, String url, String ip, HttpRequestInfo detail) {
                // 空实现，可以在这里添加请求成功后的监控逻辑
            }

            /**
             * 请求失败监控回调
             * @param callStartTime  请求开始时间
             * @param callCostTime   请求耗时
             * @param url            请求 URL
             * @param ip             请求的服务器 IP
             * @param detail         请求详情对象
             * @param e              失败的异常对象
             */
            @Override
            public void monitorApiError(long callStartTime, long callCostTime, String url, String ip, HttpRequestInfo detail, Throwable e) {
                // 空实现，可以在这里添加请求失败后的监控和告警逻辑
            }
        };

        // 初始化请求拦截钩子
        // 用于在每个 HTTP 请求发送前添加通用参数
        sApiProcessHook = new NetworkParams.ApiProcessHook<HttpRequestInfo>() {
            /**
             * 添加请求验证参数
             * @param url                请求 URL
             * @param encrypt            是否加密参数
             * @param requestVerifyParams 验证参数数组
             * @return 处理后的 URL
             */
            @Override
            public String addRequestVertifyParams(String url, boolean encrypt, Object... requestVerifyParams) {
                // The URL comes back unchanged. encrypt and the verify params are ignored.
                return url;
            }

            /**
             * 在 TTNet Init 之前的回调
             */
            @Override
            public void onTryInit() {
                // 空实现
            }

            /**
             * 请求成功回调
             * @param url       请求 URL
             * @param duration  请求耗时
             * @param obj       请求详情对象
             */
            @Override
            public void handleApiOk(String url, long duration, HttpRequestInfo obj) {
                // 空实现，可以在这里添加请求成功后的处理逻辑
            }

            /**
             * 请求失败回调
             * @param url        请求 URL
             * @param error      异常对象
             * @param duration   请求耗时
             * @param requestObj 请求详情对象
             */
            @Override
            public void handleApiError(String url, Throwable error, long duration, HttpRequestInfo requestObj) {
                // 空实现，可以在这里添加请求失败后的错误处理逻辑
            }

            /**
             * 添加公共参数
             * @param url         请求 URL
             * @param post        是否为 POST 请求
             * @return 添加公共参数后的 URL
             */
            @Override
            public String addCommonParams(String url, boolean post) {
                // The hook captures the context passed to initTTNet and adds the common params at
                // Level.L0.
                return AppLog.addNetCommonParams(context, url, post, Level.L0);
            }

            /**
             * 放入公共参数
             * @param params      参数 Map
             * @param post        是否为 POST 请求
             */
            @Override
            public void putCommonParams(Map<String, String> params, boolean post) {}

            /**
             * 根据级别获取公共参数
             * @param level 参数级别
             * @return 公共参数 Map
             */
            @Override
            public Map<String, String> getCommonParamsByLevel(int level) {
                // This gives null for every level, not an empty map.
                return null;
            }
        };

        // Every Throwable, including native link errors, ends up here as false. The two hooks are
        // assigned before this block, so they stay set even when init fails. Steps after the
        // failing one do not run.
        try {
            // 设置存储地区观察者
            // 当存储地区信息变化时输出日志
            StoreRegionObserver storeRegionObserver = new StoreRegionObserver();
            // The observer is added before tryInitTTNet, so any region update published during
            // TTNet startup also reaches it.
            CronetDataStorageAccess.inst().addObserver(storeRegionObserver);

            // 关闭国内存储地区模式（使用海外模式）
            StoreRegionManager.useDomesticStoreRegion(false);

            // 设置 TTNet 依赖适配器
            TTNetInit.setTTNetDepend(new TTNetDependencyAdapter(context));

            // 设置 Cronet 依赖适配器
            TTNetInit.setCronetDepend(new CronetDependAdapter(context));

            // 从隐私管理模块获取当前地区信息
            Region currentRegion = RegionManager.INSTANCE.getCurrentRegion();
            if (currentRegion != null) {
                String region = currentRegion.getRegionStr();
                String regionSource = currentRegion.getSourceStr();
                // The native layer hears about the initial region only when both region and source
                // are non-empty. Otherwise nothing is sent and nothing is logged.
                if (!TextUtils.isEmpty(region) && !TextUtils.isEmpty(regionSource)) {
                    // 通知 Native 层当前地区信息
                    sNativeInterface.nativeOnStoreRegionChanged(region, regionSource);
                    ByteInfoLogger.d(TAG, "InitTTNetHelper_init: set initial TTNet store_region to " + region + ", source " + regionSource);
                }
            }

            // 【核心】初始化 TTNet 网络库
            TTNetInit.tryInitTTNet(context, application, sApiProcessHook, sMonitorProcessHook, null, true, false);

            // 预初始化 Cronet 内核
            TTNetInit.preInitCronetKernel();
        } catch (Throwable e) {
            // A failure shows up only as this stack trace and the false result.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 获取默认 TNC 配置
     *
     * 由 Native 层提供默认的 TNC 域名配置。
     *
     * @return TNC 默认配置的 JSON 字符串
     */
    public static String getDefaultTNCConfig() {
        // The native string is returned as is, with no parsing or null check here.
        return sNativeInterface.nativeGetTncDomainDefaultJson();
    }

    /**
     * 从响应头中更新地区存储信息
     *
     * 当收到服务器响应时，从 Cookie 和 Header 中提取地区信息，
     * 并通知 Cronet 层。
     *
     * @param url        请求的 URL
     * @param headers    响应头 Map
     * @param tnc_config 响应体的字节数组，携带 TNC 配置时从中读取 tnc_data
     */
    public static void updateStoreRegionForCronet(String url,
            Map<String, List<String>> headers, byte[] tnc_config) {

        // 从 Set-Cookie 响应头中提取地区信息
        List<String> cookies = headers.get(SET_COOKIE);
        // This tries the exact "Set-Cookie" key and then the all-lowercase key. Other casings are
        // not looked up here, unlike getHeaderValueIgnoreCase.
        if (cookies == null || cookies.isEmpty()) {
            cookies = headers.get(SET_COOKIE.toLowerCase());
        }
        // 提取国家代码
        String countryCode = getCookieValue(cookies, STORE_COUNTRY_CODE_COOKIE);
        // 提取国家代码来源
        String countryCodeSrc = getCookieValue(cookies, STORE_COUNTRY_CODE_SOURCE_COOKIE);

        // IDC 标识，不解析，传空
        String idc = "";

        // 处理 TNC 配置
        String tncData = "";
        // 如果有 TNC 配置头，解析 TNC 数据
        if (!TextUtils.isEmpty(getHeaderValueIgnoreCase(headers, WITH_TNC_CONFIG_HEADER)) &&
                getHeaderValueIgnoreCase(headers, WITH_TNC_CONFIG_HEADER).equals("1")) {
            // TNC data is parsed only when x-tt-with-tnc is exactly "1". "true" or " 1" leave
            // tncData empty.
            try {
                String responseTncStr = new String(tnc_config);
                JSONObject responseTnc = new JSONObject(responseTncStr);
                // tnc_data is pasted in raw, so it must itself be JSON text. For example,
                // {"tnc_data":"{\"a\":1}"} gives {"data": {"a":1}}. The body is decoded with the
                // platform default charset.
                tncData = "{" + "\"data\": " + responseTnc.getString("tnc_data") + "}";
            } catch (JSONException e) {
                // A body that is not JSON, or has no tnc_data, sends "" just as if no TNC header
                // were present.
                tncData = "";
                e.printStackTrace();
            }
        }

        // 提取其他信息
        String storeUid = getHeaderValueIgnoreCase(headers, STORE_SEC_UID_HEADER);
        // Each missing header becomes "" and never null, so the notify call below always gets
        // non-null strings for these.
        String logId = getHeaderValueIgnoreCase(headers, LOG_ID_HEADER);
        String attributes = getHeaderValueIgnoreCase(headers, TNC_ATTR_HEADER);
        String etag = getHeaderValueIgnoreCase(headers, TNC_ETAG_HEADER);
        String tncConfig = getHeaderValueIgnoreCase(headers, TNC_CONFIG_HEADER);

        // 通知 Cronet 层地区存储已更新
        try {
            // Failures from the Cronet notification are only printed, so the response handling
            // that called this is not interrupted.
            SsCronetHttpClient.notifyStoreRegionUpdated(
                    url, countryCode, countryCodeSrc, idc, attributes, etag, tncConfig, tncData, "", storeUid, logId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 忽略大小写获取 Header 值
     * @param headers Header Map
     * @param key    Header 名称
     * @return Header 的最后一个值，找不到返回空字符串
     */
    private static String getHeaderValueIgnoreCase(Map<String, List<String>> headers, String key) {
        if(headers == null || TextUtils.isEmpty(key)) {
            return "";
        }
        List<String> strings = null;
        // The first key that matches ignoring case wins. A null map key, which some header maps
        // use for the status line, compares false and is skipped.
        for(String headerKey : headers.keySet()) {
            if(key.equalsIgnoreCase(headerKey)) {
                strings = headers.get(headerKey);
                break;
            }
        }
        if(strings != null && strings.size() > 0) {
            // Only the last value counts. For example, ["a", "b"] gives "b".
            return strings.get(strings.size() - 1);
        }
        return "";
    }

    /**
     * 从 Cookie Header 中提取指定名称的 Cookie 值
     *
     * Cookie 格式：name="value"; attribute1; attribute2
     * 此方法会去除 value 两侧的引号
     *
     * @param cookies Cookie Header 列表
     * @param name   要提取的 Cookie 名称
     * @return Cookie 值，找不到返回空字符串
     */
    private static String getCookieValue(List<String> cookies, String name) {
        if (cookies == null || cookies.isEmpty() || TextUtils.isEmpty(name)) {
            return "";
        }

        for (String cookie : cookies) {
            if (TextUtils.isEmpty(cookie)) {
                continue;
            }

            // 查找 Cookie 名称位置
            int startIndex = cookie.indexOf(name);
            // The name is found by plain substring search. Its trailing "=" keeps
            // "store-country-code=" from matching inside "store-country-code-src=", because "-src"
            // follows "code" there.
            if (startIndex < 0) {
                continue;
            }

            // 值起始位置
            startIndex = startIndex + name.length();
            // 值结束位置（遇到分号或字符串结尾）
            int endIndex = cookie.indexOf(';', startIndex);
            if (endIndex < 0) {
                endIndex = cookie.length();
            }

            // 获取并清理值
            String value = cookie.substring(startIndex, endIndex).trim();
            // 去除引号
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                // Only a matched pair of surrounding quotes is removed. For example,
                // store-country-code="us"; Path=/ gives us, while a lone leading quote is kept.
                value = value.substring(1, value.length() - 1);
            }
            // The first cookie that contains the name decides the result, even if its value is
            // empty. Later cookies are not checked.
            return value;
        }

        return "";
    }
}
