package com.bytedance.pumbaa.hybrid.base

/**
 * 内部域名配置
 * @property domainList List<String>
 */
data class InnerDomainConfig(
    val domainList: List<String> = emptyList()
)
