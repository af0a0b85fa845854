package com.jalnemex.debug.ui

import android.app.Activity
import android.app.Dialog
import com.jalnemex.debug.databinding.SandboxAlertDialogBinding

/**
 * Tells the developer that the sandbox blocked a request: what was blocked, and whom to ask.
 * "Ignore" stops further validation-error dialogs in this process.
 */
class SandboxAlertDialog(activity: Activity, private val info: AlertInfo) : Dialog(activity) {

    data class AlertInfo(
        val dfid: String?,
        val channel: String,
        val apiName: String?,
        val errorCode: Int,
        val ownerEmail: String,
    )

    private val binding = SandboxAlertDialogBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        binding.tvTitle.text = "Sandbox validation error"
        binding.tvErrorInfo.text =
            "DFID: ${info.dfid}\nchannel: ${info.channel}\napi: ${info.apiName}\nerror code: ${info.errorCode}"
        binding.tvNotice.text = "This request was blocked by the sandbox rules for its dataflow id."
        binding.tvOnCall.text = "onCall: ${info.ownerEmail}"
        binding.btnClose.setOnClickListener { dismiss() }
        binding.btnIgnore.setOnClickListener {
            AlertManager.setCanShowDialog(false)
            dismiss()
        }
    }
}
