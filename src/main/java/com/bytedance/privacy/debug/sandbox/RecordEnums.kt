package com.bytedance.privacy.debug.sandbox

/** The channel a DFID check record comes from. */
enum class RecordChannel {
    AG_NETWORK,
    THIRD_PARTY_NETWORK,
    SYSTEM_API,
    THIRD_PARTY_SDK_API,
}

/** The outcome of one DFID check. */
enum class RecordStatus {
    CHECK_SUCCESS,
    CHECK_FAILED,
    REQUEST_ESCAPE,
}

/** The record filter of the debug tool's sandbox tab (spinner order: ALL, NETWORK, API). */
enum class DFIDRecordType {
    ALL,
    NETWORK,
    API,
}
