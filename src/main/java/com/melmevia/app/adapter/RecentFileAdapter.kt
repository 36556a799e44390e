/*
 * Shows DocumentFile items with a type icon, name and type label, and keeps a multi-select state
 * made of multiSelectMode and a set of selected file ids. Outside multi-select a tap goes to
 * onItemClick and a long press asks the caller, through onStartMultiSelect, to switch modes. The
 * caller then calls enterMultiSelectMode, which clears the selection and rebinds every row. Inside
 * the mode, taps toggle ids, and toggle and selectAll report the new count through
 * onSelectCountChanged. getSelectedFiles reads the selection back in list order.
 */
package com.melmevia.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melmevia.app.R
import com.melmevia.app.databinding.ItemFileBinding
import com.melmevia.app.model.DocumentFile
import com.melmevia.app.model.FileType

/**
 * 首页文件网格的适配器
 *
 * A tap opens the file, or toggles it while multi-select is on; a long press starts multi-select.
 */
class RecentFileAdapter(
    private val onItemClick: (DocumentFile) -> Unit,
    private val onStartMultiSelect: () -> Unit,
    private val onDeleteClick: (DocumentFile) -> Unit,
    private val onSelectCountChanged: (Int) -> Unit
) : ListAdapter<DocumentFile, RecentFileAdapter.ViewHolder>(DIFF) {

    /**
     * Only enterMultiSelectMode and exitMultiSelectMode change this, and both also clear the
     * selection.
     */
    var multiSelectMode = false
        private set

    /**
     * The selection is kept by id, not position, so it survives list updates that move rows. Ids
     * of files no longer in currentList are simply not returned by getSelectedFiles.
     */
    private val selectedIds = mutableSetOf<Long>()

    class ViewHolder(val binding: ItemFileBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = getItem(position)
        val binding = holder.binding
        binding.ivFileIcon.setImageResource(iconFor(file.type))
        binding.tvFileName.text = file.name
        binding.tvFileType.text = file.type.displayName
        // The checked state is recomputed on every bind, so a recycled view never keeps another
        // file's check.
        binding.root.isChecked = file.id in selectedIds
        binding.root.setOnClickListener {
            // The position is read when the click happens rather than captured at bind time,
            // because the row may have moved since it was bound.
            if (multiSelectMode) toggle(file, holder.bindingAdapterPosition) else onItemClick(file)
        }
        binding.root.setOnLongClickListener {
            // Returning true consumes the long press, so no click follows it. While multi-select
            // is already on, a long press does nothing.
            if (!multiSelectMode) onStartMultiSelect()
            true
        }
        // The lookup is nullable, so a layout without btnDelete simply gets no delete listener.
        binding.root.findViewById<View>(R.id.btnDelete)?.setOnClickListener { onDeleteClick(file) }
    }

    private fun toggle(file: DocumentFile, position: Int) {
        // remove returns false when the id was absent, and only then is it added, so one call
        // flips the state. For example, with {3} selected, toggling file 3 leaves {} and reports
        // 0.
        if (!selectedIds.remove(file.id)) selectedIds.add(file.id)
        notifyItemChanged(position)
        onSelectCountChanged(selectedIds.size)
    }

    fun enterMultiSelectMode() {
        multiSelectMode = true
        selectedIds.clear()
        notifyDataSetChanged()
    }

    fun exitMultiSelectMode() {
        multiSelectMode = false
        selectedIds.clear()
        notifyDataSetChanged()
    }

    fun selectAll() {
        // mapTo adds into the existing set, so ids already selected are not duplicated and the
        // count equals the number of distinct ids.
        currentList.mapTo(selectedIds) { it.id }
        notifyDataSetChanged()
        onSelectCountChanged(selectedIds.size)
    }

    fun getSelectedFiles(): List<DocumentFile> = currentList.filter { it.id in selectedIds }

    private fun iconFor(type: FileType): Int = when (type) {
        FileType.PDF -> R.drawable.ic_file_pdf
        FileType.WORD -> R.drawable.ic_file_word
        FileType.EXCEL -> R.drawable.ic_file_excel
        FileType.PPT -> R.drawable.ic_file_ppt
        FileType.TXT -> R.drawable.ic_file_txt
        else -> R.drawable.ic_file_generic
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<DocumentFile>() {
            override fun areItemsTheSame(oldItem: DocumentFile, newItem: DocumentFile) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: DocumentFile, newItem: DocumentFile) = oldItem == newItem
        }
    }
}
