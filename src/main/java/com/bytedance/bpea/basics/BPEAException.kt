package com.bytedance.bpea.basics

/**
 * A refused or failed BPEA check: [errorCode] says which check, [errorMsg] why.
 */
class BPEAException(val errorCode: Int, val errorMsg: String) : Exception("BPEA $errorCode: $errorMsg")
