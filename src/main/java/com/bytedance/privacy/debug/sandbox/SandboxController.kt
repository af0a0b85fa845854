/*
 * Keeps an in-memory, newest-first list of DFID check records that the hook objects add to,
 * filters it by record type, and exports it as JSON. Every access to the list holds the list's own
 * monitor. The single registered listener is notified after each add and clear, outside the lock.
 */
package com.bytedance.privacy.debug.sandbox

import android.content.Context
import com.bytedance.privacy.debug.sandbox.utils.FileExporter
import com.bytedance.privacy.dispatch.DispatchManager
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SandboxController {

    /**
     * Guarded by synchronizing on the list itself; index 0 is the most recent record.
     */
    private val dfidCheckRecords = mutableListOf<DfidCheckRecord>()

    /**
     * Returns a new list copied under the lock, so callers can iterate it without holding the
     * lock.
     */
    fun getDFIDCheckRecords(type: DFIDRecordType): List<DfidCheckRecord> {
        val recordList = mutableListOf<DfidCheckRecord>()
        synchronized(dfidCheckRecords) {
            dfidCheckRecords.forEach { record ->
                var isMatchType = false
                // NETWORK picks the two network channels, API picks every other channel, and any
                // other type keeps all records.
                when (type) {
                    DFIDRecordType.NETWORK -> isMatchType = record.isNetworkChannel
                    DFIDRecordType.API -> isMatchType = !record.isNetworkChannel
                    else -> isMatchType = true
                }
                if (isMatchType) {
                    recordList.add(record)
                }
            }
        }
        return recordList
    }

    fun addDFIDCheckRecord(record: DfidCheckRecord) {
        // Inserting at the front keeps the newest record first; the listener runs after the lock
        // is released.
        synchronized(dfidCheckRecords) { dfidCheckRecords.add(0, record) }
        onDataUpdateListener.get()?.onDataUpdate()
    }

    fun clearDFIDCheckRecord(type: DFIDRecordType) {
        synchronized(dfidCheckRecords) {
            val iterator = dfidCheckRecords.iterator()
            while (iterator.hasNext()) {
                val record = iterator.next()
                var isMatchType = false
                when (type) {
                    DFIDRecordType.NETWORK -> isMatchType = record.isNetworkChannel
                    DFIDRecordType.API -> isMatchType = !record.isNetworkChannel
                    else -> isMatchType = true
                }
                if (isMatchType) {
                    iterator.remove()
                }
            }
        }
        onDataUpdateListener.get()?.onDataUpdate()
    }

    fun hasFailedRecords(): Boolean {
        // Anything other than CHECK_SUCCESS counts, so REQUEST_ESCAPE records would also make this
        // true.
        return synchronized(dfidCheckRecords) { dfidCheckRecords.any { it.status != RecordStatus.CHECK_SUCCESS } }
    }

    fun hasDFIDCheckRecords(): Boolean {
        return synchronized(dfidCheckRecords) { dfidCheckRecords.isNotEmpty() }
    }

    fun exportDFIDCheckRecord(context: Context, type: DFIDRecordType) {
        // The file name carries a yyyyMMdd_HHmmss timestamp in the default locale.
        val fileName = "sandbox_dfid_check_records_${
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        }.txt"

        val gson = Gson()
        // The JSON pairs the current TNC etag with the filtered records under the tnc_etag and
        // dfid_records names.
        val checkRecordString = gson.toJson(
            DFIDRecordExportData(
                tncEtag = DispatchManager.getCurrentTncEtag(),
                dfidRecords = getDFIDCheckRecords(type)
            )
        )

        FileExporter.exportTextToPublicDownload(
            context, checkRecordString, fileName, "sandbox"
        )
    }

    interface OnDataUpdateListener {
        fun onDataUpdate()
    }

    /**
     * Held weakly, so the listener must be kept alive elsewhere; a new registration replaces the
     * old one.
     */
    private var onDataUpdateListener: WeakReference<OnDataUpdateListener?> = WeakReference(null)

    fun setOnDataUpdateListener(listener: OnDataUpdateListener) {
        onDataUpdateListener = WeakReference(listener)
    }

    private data class DFIDRecordExportData(
        @SerializedName("tnc_etag") val tncEtag: String,
        @SerializedName("dfid_records") val dfidRecords: List<DfidCheckRecord>
    )
}
