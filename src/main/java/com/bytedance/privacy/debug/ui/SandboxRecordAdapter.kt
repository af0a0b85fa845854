/*
 * Shows DFID check records as a scrolling list in which each row is a status label plus a nested
 * list of text lines. The outer adapter inflates a layout per row and hands each record to its
 * holder. The holder colours the status, builds the lines from the record's fields and gives them
 * to a fresh inner adapter that creates plain TextViews in code.
 */
package com.bytedance.privacy.debug.ui

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.privacy.debug.sandbox.DfidCheckRecord
import com.bytedance.privacy.debug.sandbox.RecordStatus
import com.bytedance.privacy.debug.tool.R

class SandboxRecordAdapter(private var records: List<DfidCheckRecord>) :
    RecyclerView.Adapter<SandboxRecordAdapter.SandboxViewHolder>() {

    /**
     * The whole list is swapped and notifyDataSetChanged is called with no diffing, so every
     * visible row is rebound and its nested adapter is rebuilt.
     */
    fun updateRecords(records: List<DfidCheckRecord>) {
        this.records = records
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SandboxViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_sandbox_item_view, parent, false)
        return SandboxViewHolder(view)
    }

    override fun onBindViewHolder(holder: SandboxViewHolder, position: Int) {
        // Positions come from RecyclerView and lie in 0 until records.size, because getItemCount
        // reports records.size.
        val record = records[position]
        holder.bind(record)
    }

    override fun getItemCount(): Int {
        return records.size
    }

    class SandboxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val recordStatus: TextView = itemView.findViewById(R.id.sandbox_record_status)
        private val recordContent: RecyclerView = itemView.findViewById(R.id.sandbox_record_content)

        fun bind(record: DfidCheckRecord) {
            recordStatus.text = record.status.name
            // Only CHECK_SUCCESS is green and every other status is red; both branches set a
            // colour because holders are recycled and would otherwise keep the previous row's
            // colour.
            if (record.status == RecordStatus.CHECK_SUCCESS) {
                recordStatus.setTextColor(Color.GREEN)
            } else {
                recordStatus.setTextColor(Color.RED)
            }
            // Each bind installs a new layout manager and a new adapter, so the nested list is
            // rebuilt on every bind.
            recordContent.layoutManager = LinearLayoutManager(itemView.context)
            recordContent.adapter = SimpleAdapter(coverRecordContent(record))
        }

        /**
         * Returns three fixed lines followed by one "key: value" line per content entry, in the
         * collection's iteration order; for example, two entries give five lines.
         */
        private fun coverRecordContent(record: DfidCheckRecord): List<String> {
            val content = mutableListOf<String>()
            content.add("DFID: ${record.dfid}")
            content.add("Channel: ${record.channel.name}")
            content.add("Status Code: ${record.statusCode}")
            record.content.forEach {
                content.add("${it.key}: ${it.value}")
            }
            return content
        }

        inner class SimpleAdapter(private val items: List<String>) :
            RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
                // Row views are created in code, not inflated; setPadding takes pixels, while the
                // textSize setter takes scaled sp units.
                val view = TextView(parent.context)
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                view.setPadding(12, 12, 12, 12)
                view.textSize = 14f
                view.setTextColor(Color.BLACK)
                view.gravity = Gravity.CENTER_VERTICAL
                return SimpleViewHolder(view)
            }

            override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
                holder.textView.text = items[position]
            }

            override fun getItemCount(): Int = items.size

            inner class SimpleViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
        }
    }
}
