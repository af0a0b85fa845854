/*
 * Holds the settings for controlling network requests, in a shape Gson fills from JSON whose keys
 * come from each @SerializedName. Every constructor parameter has a default, so Kotlin also emits
 * a no-argument constructor. Gson can therefore start from these defaults: a key missing from the
 * JSON keeps its default, while a key that is present replaces the whole value, such as an entire
 * domain set. The class only carries data: boolean switches, a sampling rate, a set of strategy
 * ids, and several domain or path conditions built from NetworkCondition and ValueCondition.
 */
package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * The five booleans, reportSampleRate and agControlStrategyEnable are var and can be reassigned
 * after parsing; the other fields are val. The booleans default to false, reportSampleRate to 1.0,
 * and the strategy set holds "1" to "11" except "7". Each ValueCondition pairs a kind ("End",
 * "Exact" or "Start") with a set and 1.0. The "End" set uses dotted forms such as
 * ".us.tiktok.com", and the "Exact" set uses the same names without the dot. setOf drops repeats,
 * such as the second "/feedback/3/common_feedback_list/". cdnAllowList alone is nullable and
 * defaults to null.
 */
data class AgControlConfig(
    /**
     * 是否在沙盒中管控网络请求，默认不管控
     */
    @SerializedName("control_in_sandbox")
    var controlInSandbox: Boolean = false,

    @SerializedName("ag_control_enable")
    var agControlEnable: Boolean = false,

    @SerializedName("is_block_bd_1st")
    var isBlockBd1st: Boolean = false,

    @SerializedName("report_only_when_block")
    var reportOnlyWhenBlock: Boolean = false,

    @SerializedName("report_sample_rate")
    var reportSampleRate: Double = 1.0,

    @SerializedName("ag_control_strategy")
    var agControlStrategyEnable: Set<String> = setOf("1","2","3","4","5","6","8","9","10","11"),

    @SerializedName("skip_for_special_ua")
    var skipForSpecialUA: Boolean = false,

    // 美区域名管控范围
    @SerializedName("ag_control_schema")
    val agControlList: NetworkCondition = NetworkCondition(
        listOf(
            ValueCondition(
                "End",
                setOf(".us.tiktokv.com",".us.tiktok.com",".tiktokv.us",".tiktokw.us",".adsintegrity.us",".us.tiktokapis.com",".tiktokcdn-us.com"),
                1.0
            ),
            ValueCondition(
                "Exact",
                setOf("us.tiktokv.com","us.tiktok.com","tiktokv.us","tiktokw.us","adsintegrity.us","us.tiktokapis.com","tiktokcdn-us.com"),
                1.0
            )
        )
    ),

    // CDN列表
    @SerializedName("cdn_domain_list")
    val cdnDomainList: Set<String> = setOf("tiktokcdn-us.com","tiktokcdn.com","tiktokcdn-eu.com","oecstatic.com",
        "lf16-effectcdn.byteeffecttos-g.com","lf19-effectcdn.byteeffecttos-g.com","sf31-effect.letschattos3.com","sf16-effect-tiktok.byteeffecttos-g.com",
        "sf19-effect-tiktok.byteeffecttos-g.com","sf16-effect-capcut.byteeffecttos-g.com","sf19-effect-capcut.byteeffecttos-g.com"),
    // CDN资源过滤名单配置
    @SerializedName("cdn_domain_allow_list")
    val cdnDomainAllowList: Set<String> = setOf(
        "sf16-va.tiktokcdn.com", "lfm-gecko-source.tiktokcdn-us.com", "lf16-gecko-source.tiktokcdn-us.com", "lf19-gecko-source.tiktokcdn-us.com",
        "lf-main-gecko-source.tiktokcdn.com", "lf16-gecko-source.tiktokcdn.com", "lf19-gecko-source.tiktokcdn.com", "lf21-gecko-source.tiktokcdn.com",
        "lf77-gecko-source.tiktokcdn.com", "lf16-effectcdn.byteeffecttos-g.com", "lf19-effectcdn.byteeffecttos-g.com", "lf16-effectcdn-va.tiktokcdn.com",
        "lf19-effectcdn-va.tiktokcdn.com", "lf21-effectcdn-va.tiktokcdn.com", "sf31-effect.letschattos3.com", "sf16-effect-tiktok.byteeffecttos-g.com",
        "sf19-effect-tiktok.byteeffecttos-g.com", "sf16-effect-capcut.byteeffecttos-g.com", "sf19-effect-capcut.byteeffecttos-g.com", "lf19-pitayacdn.tiktokcdn.com",
        "lf16-pitayacdn.tiktokcdn.com","sf16-on-device-ml-product-sign.tiktokcdn.com","sf19-on-device-ml-product-sign.tiktokcdn.com","sf16-on-device-ml-product-sign.tiktokcdn-us.com",
        "sf19-on-device-ml-product-sign.tiktokcdn-us.com","sf16-on-device-ml-product-sign.tiktokcdn-eu.com","sf19-on-device-ml-product-sign.tiktokcdn-eu.com", "p16-sg.tiktokcdn.com",
        "p16-sign-va.tiktokcdn.com", "p16-amd-va.tiktokcdn.com","p16-sign-useast2a.tiktokcdn.com", "p16-sign-sg.tiktokcdn.com", "p77-sign-va.tiktokcdn.com", "p16-useast2a.tiktokcdn.com", "p77-sg.tiktokcdn.com",
        "p16-pu-sign-ie.tiktokcdn-eu.com", "p77-sign-sg.tiktokcdn.com", "p58-sg.tiktokcdn.com", "p9-sign-sg.tiktokcdn.com", "p77-sign-va-lite.tiktokcdn.com", "p58-sign-sg.tiktokcdn.com","p77-sign-sg-lite.tiktokcdn.com",
        "p53-sg.tiktokcdn.com","p16.tiktokcdn.com", "p16-pu-ie.tiktokcdn-eu.com","p58-va.tiktokcdn.com", "p9-sg.tiktokcdn.com", "sf16.tiktokcdn.com", "p77-va.tiktokcdn.com", "p3-sg.tiktokcdn.com",
        "p58-sign-va.tiktokcdn.com", "p16-m-sign-useast2a.ibyteimg.com", "p16-m-sign-va.ibyteimg.com","p16-m-sign-sg.ibyteimg.com","p16.tiktokcdn.com", "sf16-ies-music.tiktokcdn.com", "p16-graph-va.tiktokcdn.com",
        "sf16-sg.tiktokcdn.com"),
    @SerializedName("cdn_allow_list")
    val cdnAllowList: NetworkCondition? =null,

    /**
     * Cookie存储分域
     * 内容：域名和URL路径白名单
     */
    @SerializedName("cookie_store_region_allow_list")
    val cookieStoreRegionAllowList: NetworkCondition = NetworkCondition(listOf(
        ValueCondition(
            "Exact",
            setOf(
            "api-boot.tiktokv.com","libra-boot.tiktokv.com","gecko-boot.tiktokv.com","tnc-boot.tiktokv.com","api-core-boot.tiktokv.com",
            "vcs-boot.tiktokv.com","log-boot.tiktokv.com","rtlog-boot.tiktokv.com","mon-boot.tiktokv.com","pitaya-boot.tiktokv.com","webcast-boot.tiktokv.com",
            "mssdk-boot.tiktokv.com","jsb-boot.tiktokv.com","ugattribution-boot.tiktokv.com","xdevice-boot.tiktokv.com","live.tiktok.com","livecenter.tiktok.com",
            "m.tiktok.com","newsroom.tiktok.com","now.tiktok.com","open-api.tiktok.com","p0-pu-private-useast8.tiktok.com","p0-tiktok-dm-private-useast8.tiktok.com",
            "support.tiktok.com","t.tiktok.com","tv.tiktok.com","vm.tiktok.com","vt.tiktok.com","rc-verification-va.tiktokv.com","zero-rating.tiktok.com","p16-va-tiktok.ibyteimg.com"
            ),
            1.0
        )
    ), listOf(
        ValueCondition(
            "Start",
            setOf(
                "/feedback/3/common_feedback_list/",
                "/api/v1/governance/creator/violation/",
                "/aweme/v1/data/user/info/",
                "/aweme/v1/material/upload/",
                "/aweme/v1/data/user/info/request/cancel/",
                "/webcast/review/get_ban_record/",
                "/webcast/review/general_appeal/",
                "/tiktok/age/verify/",
                "/tiktok/v1/age/verify/",
                "/tiktok/v1/facial/age/estimation/",
                "/aweme/v1/adult/verify/get/accepted/id/types/",
                "/tiktok/age/strategy/detail/get/v1/",
                "/tiktok/account/status/get/v1",
                "/tiktok/v1/user/survey_collection/upload/",
                "/tiktok/v1/violation/ban_survey/",
                "/tiktok/v2/violation/detail",
                "/aweme/v1/violation/list/",
                "/aweme/v2/appeal/status",
                "/aweme/v2/appeal/commit",
                "/tiktok/v1/appeal/reason/",
                "/feedback/3/common_feedback_list/",
                "/captcha/",
                "/ies/speed/",
                "/service/2/device_register/",
                "/passport",
                "/get_domains/"
            ),
            1.0
        )
    )),

    /**
     * Cookie存储分域
     * 内容：需要管控的域名
     */
    @SerializedName("cookie_store_region_block_list")
    val cookieStoreRegionBlockList: NetworkCondition = NetworkCondition(listOf(
        ValueCondition(
            "Exact",
            setOf(
                "api19-core-c-useast1a.tiktokv.com","oec16-normal-alisg.tiktokv.com","api16-normal-c-alisg.tiktokv.com",
                "mon15-normal-useast1a.tiktokv.com","search22-normal-c-useast1a.tiktokv.com",
                "mcs-va.tiktokv.com","log22-normal-useast1a.tiktokv.com","webcast22-normal-c-useast1a.tiktokv.com","0pbxmo.xzcs3zlph.com","api19-normal-c-useast1a.tiktokv.com",
                "webcast16-normal-c-alisg.tiktokv.com","api32-normal-alisg.tiktokv.com","webcast16-normal-c-useast1a.tiktokv.com","api22-core-c-useast1a.tiktokv.com",
                "log16-normal-useast1a.tiktokv.com","api22-normal-c-useast1a.tiktokv.com","search16-normal-c-useast1a.tiktokv.com",
                "rtlog16-normal-useast1a.tiktokv.com","hotapi22-normal-useast1a.tiktokv.com","api31-normal-useast1a.tiktokv.com",
                "api32-normal-useast1a.tiktokv.com","api31-normal-alisg.tiktokv.com","api23-normal-useast1a.tiktokv.com","gecko31-normal-alisg.tiktokv.com","api16-normal-c-useast1a.tiktokv.com",
                "log-boot.tiktokv.com","log16-normal-alisg.tiktokv.com","api22-core-c-alisg.tiktokv.com","gecko31-normal-useast1a.tiktokv.com",
                "api16-core-c-alisg.tiktokv.com","api22-normal-c-alisg.tiktokv.com","mcs-sg.tiktokv.com"
            ),
            1.0
        )
    )),

    /**
     * vgeo域名配置
     */
    @SerializedName("vgeo_domain_list")
    val vgeoDomainList: Set<String> = setOf("tiktokv.com"),

    // ByteHybrid可免管控特定域名配置
    @SerializedName("ag_hybrid_allow_site")
    val agHybridAllowSite: Set<String> = setOf("activity.tiktok.com"),

    // 所有请求通用封禁配置
    @SerializedName("all_block_list")
    val allBlockList: NetworkCondition = NetworkCondition(),

    // ByteHybrid Http请求封禁配置
    @SerializedName("hybrid_block_list")
    val hybridBlockList: NetworkCondition = NetworkCondition(),

    // Native Http请求封禁配置
    @SerializedName("native_block_list")
    val nativeBlockList: NetworkCondition = NetworkCondition(),
)
