package com.bytedance.lv.ug.base

/**
 * 用途： 处理用户是否同意隐私协议
 */
interface IPrivacyContractHandler {

    /**
     * 用于判断用户是否同意隐私协议
     */
    fun isAccepted(): Boolean

    /**
     * 用于添加用户同意隐私协议后的回调
     */
    fun addOnUserAccept(runnable: Runnable)
}
