/*
 * Shows a titled list of ItemData names in a full-width dialog at the bottom of the window.
 */
package com.jalnemex.debug.ui

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.jalnemex.debug.R
import com.jalnemex.debug.databinding.SandboxDialogBottomListBinding

/**
 * A list at the bottom of the screen: picking a row calls onSelect with its item and closes the
 * dialog.
 */
class BottomListDialog(
    context: Context,
    private val items: List<ItemData>,
    private val title: String,
    private val onSelect: (ItemData) -> Unit,
) : Dialog(context) {

    interface ItemData {
        fun name(): String
    }

    private val binding = SandboxDialogBottomListBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        binding.tvTitle.text = title
        // Row labels come from name() in list order, so the clicked position indexes the same item
        // in items.
        binding.listview.adapter =
            ArrayAdapter(context, R.layout.sandbox_item_text, items.map { it.name() })
        binding.listview.setOnItemClickListener { _, _, position, _ ->
            onSelect(items[position])
            // The dialog closes only after onSelect has returned.
            dismiss()
        }
        // Without a window, the bottom gravity and full width are not applied.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
