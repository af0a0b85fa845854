/*
 * Holds the shared string keys, numeric hook ids, log tags and lookup tables used across the
 * network monitoring code. Numeric ids come in blocks of one hundred per source. Three lists sort
 * those ids into API hooks, call-stack hooks and content hooks. Several constants share one string
 * value, so they compare equal despite different names.
 */
package com.bytedance.helios.network.api.constant

import java.nio.charset.Charset

object Constant {
    const val NATIVE = "native"
    /**
     * Holds the same value as HYBRID_WEBVIEW, so the two compare equal, yet editing one leaves the
     * other unchanged.
     */
    const val HYBRID = "hybrid"
    const val NETWORK = "network"

    // frontier ext_json param
    const val HYBRID_WEBVIEW = "hybrid"
    const val PNS_NETWORK = "pns_network"
    const val PNS_HYBRID = "pns_hybrid"
    const val PNS_NETWORK_STACK = "pns_network_stack"


    // Network Type
    const val OKHTTP = "OkHttp"
    const val URLCONNECTION = "UrlConnection"
    const val TTNET = "TTNet"
    const val CRONECT = "Cronet"

    // UrlConnection
    const val ID_URLCONNECTION_OPEN_CONNECTION = 400000
    /**
     * UrlConnection hooks use the 4000xx block, OkHttp 4001xx, TTNet 4002xx, applog 4004xx, apm
     * 4005xx and the Fresco monitor hook 4006xx. An id's hundreds digit therefore shows its
     * source; for example, 400204 falls in the TTNet block.
     */
    const val ID_URLCONNECTION_ON_CONNECT = 400001

    // OkHttp
    const val ID_OKHTTP_BUILD = 400100
    const val ID_OKHTTP_INTERCEPT = 400101
    const val ID_OKHTTP_EXECUTE = 400102
    const val ID_OKHTTP_ENQUEUE = 400103

    // TTnet
    const val ID_TTNET_BUILD = 400200
    /**
     * ID_TTNET_BUILD, ID_TTNET_API_SAMPLE and ID_TTNET_API_ERROR appear in none of the three id
     * lists.
     */
    const val ID_TTNET_API_SAMPLE = 400201
    const val ID_TTNET_API_ERROR = 400202
    const val ID_TTNET_INTERCEPT = 400203
    const val ID_TTNET_EXECUTE = 400204
    const val ID_TTNET_ENQUEUE = 400205

    // api list
    val NETWORK_APIS: List<Int> = listOf(
        ID_URLCONNECTION_ON_CONNECT,
        ID_OKHTTP_INTERCEPT,
        ID_TTNET_INTERCEPT
    )

    /**
     * Holds the ids that open, execute or enqueue a request, plus the Fresco build id declared
     * further down. That forward reference works because const vals are compile-time constants
     * inlined here. NETWORK_APIS above holds only the connect and intercept ids.
     */
    val NETWORK_STACKS: List<Int> = listOf(
        ID_URLCONNECTION_OPEN_CONNECTION,
        ID_OKHTTP_EXECUTE,
        ID_OKHTTP_ENQUEUE,
        ID_TTNET_EXECUTE,
        ID_TTNET_ENQUEUE,
        ID_FRESCO_IMAGE_REQUEST_BUILDER_BUILD
    )

    // applog
    const val ID_APPLOG_SET_SEND_CALLBACK = 400400
    const val ID_APPLOG_PUT_COMMON_PARAMS = 400401
    const val ID_APPLOG_ON_BEFORE_SEND_LOG = 400402

    // apm
    const val ID_APM_LOG_SEND = 400500
    const val ID_APM_SERIALIZE = 400501

    // monitor
    const val ID_FRESCO_IMAGE_REQUEST_BUILDER_BUILD = 400600

    /**
     * Groups four applog and apm ids; ID_APPLOG_SET_SEND_CALLBACK (400400) is the only id from
     * those two blocks left out.
     */
    val NETWORK_CONTENTS: List<Int> = listOf(
        ID_APPLOG_PUT_COMMON_PARAMS,
        ID_APM_LOG_SEND,
        ID_APM_SERIALIZE,
        ID_APPLOG_ON_BEFORE_SEND_LOG
    )

    // invoke type
    const val INVOKE_TYPE_BEFORE = "before"
    const val INVOKE_TYPE_AROUND = "around"
    const val INVOKE_TYPE_AFTER = "after"

    // extra param key
    const val PARAM_INVOKE_TYPE = "invoke_type"
    const val PARAM_API_ID = "api_id"
    /**
     * Same string as the event_type key that SandboxAspect writes as a literal, as are
     * PARAM_EVENT_SOURCE and DFID for its settings keys. The two places are kept in step only by
     * hand.
     */
    const val PARAM_EVENT_TYPE = "event_type"
    const val PARAM_EVENT_SOURCE = "event_source"
    const val PARAM_NET_CLIENT_TYPE = "net_client_type"
    const val PARAM_TEST_ENV = "is_test_env"
    const val PARAM_HEADER_KEYS = "header_keys"
    const val PARAM_COOKIE_KEYS = "cookie_keys"
    const val PARAM_QUERY_KEYS = "query_keys"
    const val PARAM_CONTENT_KEYS = "content_keys"
    const val PARAM_SOURCE = "source"
    const val PARAM_NETWORK_ENV = "network_env"
    const val PARAM_NETWORK_LANE = "network_lane"

    // content param key
    const val PARAM_CONTENT = "content"
    /**
     * Its value "content_type" is also the settings key SandboxAspect fills from the Content-Type
     * header.
     */
    const val PARAM_CONTENT_TYPE = "content_type"

    const val PARAM_CONTENT_SUB_TYPE = "content_sub_type"

    //monitor report
    const val PARAM_RES_CONTENT = "res_content"
    const val PARAM_RES_CONTENT_SUB_TYPE = "res_content_sub_type"

    const val PARAM_RES_CONTENT_TYPE = "res_content_type"

    const val PARAM_RES_HEADERS_KEYS = "res_headers_keys"

    // event type
    const val NETWORK_EXCEPTION_PRE_INVOKE = "network_pre_invoke"
    const val NETWORK_EXCEPTION_POST_INVOKE = "network_post_invoke"

    // monitor event
    const val NETWORK_PREFIX = "network_"

    // Hybrid Param
    const val PARAM_HYBRID_ROUTER_DATAFLOW_ID = "hybrid_router_dataflow_id"
    /**
     * Shares the value "origin_url" with SPARK_ORINGIN_URL, so a map written under one key can be
     * read with the other.
     */
    const val PARAM_HYBRID_ORIGIN_URL = "origin_url"

    // spark log param
    const val SPARK_EVENT_ID = "async_event_id"
    const val SPARK_HYBRID_CHANNEL = "hybrid_channel"
    const val SPARK_IS_HYBRID = "is_hybrid"
    const val SPARK_ORINGIN_URL= "origin_url"


    // params mark
    val READABLE_CONTENT_TYPES: HashMap<String, Any> = hashMapOf(
        NET_CONTENT_TYPE_TEXT to true,
        NET_CONTENT_TYPE_APPLICATION to hashSetOf(
            NET_CONTENT_SUB_TYPE_FORM,
            NET_CONTENT_SUB_TYPE_JSON,
            "xml",
            "atom+xml",
            "xhtml+xml"
        )
    )

    // invoke operator
    const val ACTION = "action"
    const val OPERATOR_ADD = "add"
    const val OPERATOR_REMOVE = "remove"
    const val OPERATOR_REPLACE = "replace"

    // content
    const val KEY = "key"
    const val VALUE = "value"
    const val BODY = "body"

    // request
    const val REQUEST = "request"
    /**
     * Named like java.net.URL, so a file that imports both this constant and that class by simple
     * name must alias one of them.
     */
    const val URL = "url"

    //content type
    const val NET_CONTENT_TYPE = "Content-Type"
    //content type enum
    const val NET_CONTENT_TYPE_TEXT = "text"
    /**
     * The text and application types are the two keys of READABLE_CONTENT_TYPES, which is declared
     * earlier in the object yet still sees these values because they are const. Under text the map
     * stores true, and under application a HashSet of sub-types, so its values come in two shapes.
     */
    const val NET_CONTENT_TYPE_APPLICATION = "application"

    //content sub type enum
    const val NET_CONTENT_SUB_TYPE_JSON = "json"
    /**
     * JSON and FORM belong to the application set in READABLE_CONTENT_TYPES, alongside three
     * literal xml variants; PLAIN is not in that set.
     */
    const val NET_CONTENT_SUB_TYPE_FORM = "x-www-form-urlencoded"
    const val NET_CONTENT_SUB_TYPE_PLAIN = "plain"

    // headers
    const val HEADER = "header"

    // cookies
    const val COOKIE = "cookie"

    // query
    const val QUERY = "query"

    // domain
    const val DOMAIN = "domain"

    // scheme
    const val SCHEME = "scheme"

    //path
    const val PATH = "path"

    //dfid
    const val DFID = "dfid"

    /**
     * The charset lookup runs once, when the object is first initialized, not at each use.
     */
    public val UTF8: Charset = Charset.forName("utf-8")


    // hybrid reason
    const val HYBRID_REASON_QUERY_REQ_TAG_FROM = "QUERY_REQ_TAG_FROM"
    const val HYBRID_REASON_HEADER_WEB_PROXY = "HEADER_WEB_PROXY"
    const val HYBRID_REASON_PNS_HYBRID = "PNS_HYBRID"
    const val HYBRID_REASON_SPARK = "SPARK"
    const val HYBRID_REASON_DFID = "DFID"
    const val HYBRID_REASON_ISOLATE = "ISOLATE"

    // content
    const val CONTENT = "content"

    // network log point
    const val NETWORK_LOG_COMMON = "Helios:Network-Common"
    const val NETWORK_LOG_DATA = "Helios:Network-Data"
    const val NETWORK_LOG_INVOKE = "Helios:Network-Invoke"
    const val NETWORK_LOG_SKYNET = "Helios:Network-Skynet"
    const val NETWORK_LOG_SERVICE = "Helios:Network-Service"
    const val NETWORK_LOG_TTNet = "Helios:Network-TTNet"
    const val NETWORK_LOG_SPARK = "Helios:Network-Spark"
    const val NETWORK_LOG_STACK = "Helios:Network-Stack"
    const val NETWORK_LOG_COST = "Helios:Network-Cost"
    const val NETWORK_LOG_REPORT = "Helios:Network-Report"
    const val NETWORK_LOG_ALLOWLIST = "Helios:Network-White"
    /**
     * Every public log tag above is this prefix plus a suffix. For example, NETWORK_LOG_ALLOWLIST
     * ends in "White", a suffix that differs from its constant's name.
     */
    private const val NETWORK_LOG_PREFIX = "Helios:Network-"
    const val SPLIT_LINE = "========================================================"



    //pipeline
    const val PIPELINE_FUSE = "fuse"
    /**
     * Shares the value "fuse" with ACTION_FUSE, so a pipeline name and an intercept action cannot
     * be told apart by value alone.
     */
    const val PIPELINE_GUARD = "guard"
    const val PIPELINE_INVENTORY = "inventory"

    //domain
    const val DOMAIN_AFTER_TNC = "domain_after_tnc"

    //ttNet event
    const val TTNET_INFO_UUID = "uuid"

    //skynet event
    const val SKYNET_DNS_FUSE_BLOCK_DOMAIN = "skynet_dns_fuse_block_domain"

    //Intercept Event Action
    const val ACTION_FUSE = "fuse"
    const val ACTION_REPORT = "report"
    const val ACTION_MODIFY = "modify"


    const val REPORT_TAG_SHUTDOWN = "shutdown"
    const val REPORT_TAG_STACK = "stack"
    const val REPORT_TAG_ANALYZE = "analyze"
    const val REPORT_TAG_STRATEGY = "strategy"
    const val REPORT_TAG_INFO = "info"
    const val REPORT_TAG_CONTROL = "control"

    const val BIZ_CHANNEL_TRACE = "biz_channel_trace"

}
