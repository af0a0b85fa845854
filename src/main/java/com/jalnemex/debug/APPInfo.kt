package com.jalnemex.debug

/** The host app as the sandbox debug tool reports it with recorded and replayed test cases. */
data class APPInfo(
    val appVersion: String,
    val appName: String,
    val appID: String,
    val appChannel: String,
    val isRegressionTest: Boolean,
)
