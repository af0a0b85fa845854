package com.bytedance.lvpro.ttp.util

object NetworkMonitorUtil {
    const val TAG = "NetworkMonitorUtil"

    /**
     * Header, Body, Query, Cookies 的标签内容分类
     */
    const val MARK_TYPE_PREFIX_HEADERS = "headers_"
    const val MARK_TYPE_PREFIX_REQ_BODY = "req_body_"
    const val MARK_TYPE_PREFIX_RES_BODY = "res_body_"
    const val MARK_TYPE_PREFIX_QUERIES = "queries_"
    const val MARK_TYPE_PREFIX_COOKIES = "cookies_"

    /**
     * Looki 层面的请求响应日志 tag
     */
    const val LOOKI_REQ_WITH_RDID = "LookiReqWithRDid"
    const val LOOKI_RES_WITH_RDID = "LookiResWithRDid"
    const val LOOKI_REQ_WITH_LDID = "LookiReqWithLDid"
    const val LOOKI_RES_WITH_LDID = "LookiResWithLDid"
    const val LOOKI_REQ_WITH_RUID = "LookiReqWithRUid"
    const val LOOKI_RES_WITH_RUID = "LookiResWithRUid"
    const val LOOKI_REQ_WITH_LUID = "LookiReqWithLUid"
    const val LOOKI_RES_WITH_LUID = "LookiResWithLUid"

    /**
     * Row 层面的请求日志 tag
     */
    const val ROW_REQ_WITH_LDID = "RowReqWithLDid"
    const val ROW_REQ_WITH_LUID = "RowReqWithLUid"
    const val ROW_REQ_WITH_RDID = "RowReqWithRDid"
    const val ROW_REQ_WITH_RUID = "RowReqWithRUid"

    /**
     * Row 层面的请求响应错误及逃逸日志 tag
     */
    const val ROW_REQ_HTTP_ERROR = "RowReqHttpError"
    const val ROW_REQ_LDID_ESCAPE = "RowReqLDidEscape"
    const val ROW_REQ_LUID_ESCAPE = "RowReqLUidEscape"
    const val ROW_REQ_RDID_ESCAPE = "RowReqRDidEscape"
    const val ROW_REQ_RUID_ESCAPE = "RowReqRUidEscape"
    const val ROW_RES_RUID_ESCAPE = "RowResRUidEscape"
    const val ROW_RES_RDID_ESCAPE = "RowResRDidEscape"

    /**
     * 脱敏错误日志 tag
     */
    val PSEUDONYM_ERROR_TAGS = listOf(
        LOOKI_REQ_WITH_RDID, LOOKI_RES_WITH_RDID, LOOKI_REQ_WITH_LDID, LOOKI_RES_WITH_LDID,
        LOOKI_REQ_WITH_RUID, LOOKI_RES_WITH_RUID, LOOKI_REQ_WITH_LUID, LOOKI_RES_WITH_LUID,
        ROW_REQ_WITH_LDID, ROW_REQ_WITH_LUID, ROW_REQ_WITH_RDID, ROW_REQ_WITH_RUID
    )

    /**
     * Row 层面脱敏逃逸日志 tag
     */
    val PSEUDONYM_ESCAPE_TAGS = listOf(
        ROW_REQ_LDID_ESCAPE, ROW_REQ_LUID_ESCAPE, ROW_REQ_RDID_ESCAPE, ROW_REQ_RUID_ESCAPE,
        ROW_RES_RDID_ESCAPE, ROW_RES_RUID_ESCAPE
    )

    // 网络数据脱敏清洗 tag
    const val NETWORK_PSEUDONYMIZATION_TAG = "NetworkPseudonymization"

    // 分享串脱敏 tag
    const val SHARE_PSEUDONYMIZATION_TAG = "SharePseudonymization"

    // 网络数据所处理的脱敏清洗 tag
    const val NETWORK_DATA_CLEAN_TAG = "NetworkDataClean"

    const val CURRENT_ROLLBACK_ALERT_TYPE = "current_rollback_alert_type"

    const val REPLACE_PARAM_COST_KEY = "replace_param_cost"
    const val REMOVE_PARAM_COST_KEY = "remove_param_cost"
    const val ADD_PARAM_COST_KEY = "add_param_cost"

    const val SHARE_GUEST_UID_KEY = "share_guest_uid"
    const val SHARE_GUEST_UID_PSEUDONYM_KEY = "share_guest_uid_pseudonym"
    const val SHARE_CORRECT_COST_KEY = "share_correct_cost"

    const val REPLACE_HIT_KEYS = "replace_hit_keys"
    const val REPLACE_HIT_TYPES = "replace_hit_types"

    const val REMOVE_HIT_KEYS = "remove_hit_keys"
    const val REMOVE_HIT_TYPES = "remove_hit_types"

    // 脱敏错误类型对应的 prop key
    const val PSEUDONYM_ERROR_KEYS = "pseudonym_error_keys"
    const val PSEUDONYM_ERROR_TYPES = "pseudonym_error_types"

    // 脱敏覆盖到的 prop key
    const val PSEUDONYM_ESCAPE_KEYS = "pseudonym_escape_keys"
    const val PSEUDONYM_ESCAPE_TYPES = "pseudonym_escape_types"

    // http error code prop key
    const val HTTP_ERROR_CODE = "http_error_code"

    // http error message prop key
    const val HTTP_ERROR_MSG = "http_error_msg"

    // body 包含 did 信息 prop key
    const val REPLACE_DID = "replaceDid"
    const val REMOVE_DID = "removeDid"

    // body 包含 uid 信息 prop key
    const val REPLACE_UID = "replaceUid"
    const val REMOVE_UID = "removeUid"

    // body 是否命中 pseudonym
    const val HAS_DID_PSEUDONYM = "hasDidPseudonym"
    const val HAS_UID_PSEUDONYM = "hasUidPseudonym"

    // 返回包含 log id 的 header key
    const val NETWORK_LOG_ID = "x-tt-logid"

    // 请求 header key
    const val HEADER_KEY_SIGN = "sign"
    const val HEADER_KEY_CONTENT = "header-content"

    // 脱敏框架里的对应的 key
    const val UNIQUE_ID_DID = "did"
    /**
     * This is the same string as HEADER_KEY_SIGN.
     */
    const val UNIQUE_ID_SIGN = "sign"
    const val UNIQUE_ID_UID = "uid"
    const val UNIQUE_ID_CONTENT = "content"
    const val UNIQUE_ID_OPEN_UDID = "openudid"
    const val UNIQUE_ID_GAID = "gaid"

    const val TNC_DOMAIN_KEY = "tnc_domain"
    const val TNC_PATH_KEY = "tnc_path"

    /**
     * This is a substring match, so "-looki" anywhere in the domain counts; isBootDomain works the
     * same way.
     */
    fun isLookiDomain(domain: String): Boolean {
        return domain.contains("-looki")
    }

    fun isBootDomain(domain: String): Boolean {
        return domain.contains("-boot")
    }

    // 从 Map<String, List<String>> 格式中获取第一个有效的值
    fun getHeaderValue(headers: Map<String, List<String>>?, key: String): String? {
        // Null headers or a missing key give null. Empty entries are skipped, so ["", "a"] yields
        // "a". The key is looked up with a plain map get, with no case folding here.
        headers?.get(key)?.forEach { value ->
            if (value.isNotEmpty()) {
                return value
            }
        }
        return null
    }

    /**
     * Example: markType "headers_" and key "did" give "did(headers_)".
     */
    fun generateMarkKey(markType: String, key: String): String {
        return "${key}(${markType})"
    }

    fun checkValidBodyValue(body: String, check: String): Boolean {
        // An empty check never matches. The contains call is a cheap prefilter on the raw body.
        // The regex then runs on the body and the check with all whitespace removed, and the value
        // must sit between JSON delimiters, so only whole tokens count. Example: check "123"
        // matches {"did": 123} as ":123}", but not "12345".
        val onlyContentCheck = check.replace("\\s".toRegex(), "")
        return onlyContentCheck.isNotEmpty() && body.contains(check) &&
                "[\",\\[:]${Regex.escape(onlyContentCheck)}[\",\\]}]".toRegex().containsMatchIn(body.replace("\\s".toRegex(), ""))
    }
}
