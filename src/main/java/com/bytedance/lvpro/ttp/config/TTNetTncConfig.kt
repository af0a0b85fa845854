/*
 * Holds a fixed JSON network configuration that turns on the dispatcher and HTTP DNS and sets DNS
 * and idle-socket timeouts. It also holds one dispatch action, which matches every path through
 * the "/" group and rewrites each listed host to the boot host given for it in strategy_info. Both
 * public properties return the same text, so callers get identical config under either name.
 */
package com.bytedance.lvpro.ttp.config

/**
 * 动态配置
 */
object TTNetTncConfig {
    /**
     * In this raw string a "$" followed by a name would be read as a Kotlin template. Every host
     * in host_group has its own entry in strategy_info, and several hosts share one target, so add
     * or remove hosts in both places.
     */
    private const val TTP_TNC_CONFIG_DATA = """{
	"data": {
		"chromium_open": 1,
		"ttnet_url_dispatcher_enabled": 1,
		"ttnet_http_dns_enabled": 1,
		"ttnet_http_dns_timeout": 2,
		"ttnet_local_dns_time_out": 60,
		"ttnet_socket_pool_param": {
			"unused_idle_socket_timeout": 60,
			"used_idle_socket_timeout": 90
		},
		"send_tnc_host_arrays": ["tnc-v2-boot.appapi.example"],
		"ttnet_dispatch_actions": [{
			"act_priority": 30001,
			"action": "dispatch",
			"param": {
				"contain_group": ["/"],
				"dispatch_strategy": 1,
				"host_group": [
					"editor-api.appapi.example",
					"editor-api.appsite.example",
					"mon.appapi.example",
					"tt-gecko-sg.appapi.example",
					"i.sdkhub.example",
					"vcs-sg.shortvid.example",
					"feed-api.appapi.example",
					"commerce-api.appapi.example",
					"passport-api.appapi.example",
					"i18n-api.photoedit.example",
					"log.intlsvc.example",
					"i.intlsvc.example",
					"gecko-sg.intlsvc.example",
					"pitaya.shortvid.example",
					"ug-sg.intlsvc.example",
					"mssdk-sg.intlsvc.example",
					"vcs-sg.intlsvc.example",
					"vcs-va.intlsvc.example",
					"vcs-sg.globalsvc.example",
					"mon-va.intlsvc.example",
					"mon.sdkhub.example",
					"mon.intlsvc.example"
				],
				"service_name": "domain_default_to_looki_boot",
				"strategy_info": {
					"mon.appapi.example": "mon-v2-boot.appapi.example",
					"editor-api.appapi.example": "editor-api-v2-boot.appapi.example",
					"editor-api.appsite.example": "editor-api-v2-boot.appapi.example",
					"feed-api.appapi.example": "feed-api-v2-boot.appapi.example",
					"commerce-api.appapi.example": "commerce-api-v2-boot.appapi.example",
					"passport-api.appapi.example": "passport-api-v2-boot.appapi.example",
					"i18n-api.photoedit.example": "editor-api-v2-boot.appapi.example",
					"tt-gecko-sg.appapi.example": "gecko-v2-boot.appapi.example",
					"i.sdkhub.example": "i-v2-boot.appapi.example",
					"vcs-sg.shortvid.example": "vcs-v2-boot.appapi.example",
					"log.intlsvc.example": "log-v2-boot.appapi.example",
					"i.intlsvc.example": "i-v2-boot.appapi.example",
					"gecko-sg.intlsvc.example": "gecko-v2-boot.appapi.example",
					"pitaya.shortvid.example": "pitaya-v2-boot.appapi.example",
					"ug-sg.intlsvc.example": "ug-v2-boot.appapi.example",
					"mssdk-sg.intlsvc.example": "mssdk-v2-boot.appapi.example",
					"vcs-sg.intlsvc.example": "vcs-v2-boot.appapi.example",
					"vcs-va.intlsvc.example": "vcs-v2-boot.appapi.example",
					"vcs-sg.globalsvc.example": "vcs-v2-boot.appapi.example",
					"mon-va.intlsvc.example": "mon-v2-boot.appapi.example",
					"mon.sdkhub.example": "mon-v2-boot.appapi.example",
					"mon.intlsvc.example": "mon-v2-boot.appapi.example"
				}
			}
		}]
	}
}"""

    /**
     * Returns the constant unchanged, so it is equal to defaultTncConfig.
     */
    val TTP_TNC_CONFIG: String
        get() = TTP_TNC_CONFIG_DATA

    /**
     * Exposes the same text under a second name, for callers that want the default configuration.
     */
    val defaultTncConfig: String
        get() = TTP_TNC_CONFIG_DATA
}
