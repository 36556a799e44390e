/*
 * Binds a list of Annotation items to rows that show the content and its formatted update time,
 * and hands the tapped annotation to the caller's onEdit or onDelete. Lists go in through
 * ListAdapter's submitList, and DIFF decides which rows were added, removed or changed.
 */
package com.melmevia.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melmevia.app.databinding.ItemAnnotationBinding
import com.melmevia.app.model.Annotation
import com.melmevia.app.util.FileUtils

/**
 * 批注列表的适配器: a tap edits the annotation, its delete button deletes it.
 */
class AnnotationAdapter(
    private val onEdit: (Annotation) -> Unit,
    private val onDelete: (Annotation) -> Unit
) : ListAdapter<Annotation, AnnotationAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ItemAnnotationBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemAnnotationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val annotation = getItem(position)
        holder.binding.tvContent.text = annotation.content
        holder.binding.tvDate.text = FileUtils.formatDate(annotation.updatedAt)
        /**
         * Both listeners capture the annotation bound at this moment, so a recycled holder reports
         * its new item rather than a stale one.
         */
        holder.binding.root.setOnClickListener { onEdit(annotation) }
        holder.binding.btnDelete.setOnClickListener { onDelete(annotation) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Annotation>() {
            // Rows are matched by id. An item with the same id that is no longer equal to its old
            // value is rebound in place rather than removed and inserted.
            override fun areItemsTheSame(oldItem: Annotation, newItem: Annotation) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Annotation, newItem: Annotation) = oldItem == newItem
        }
    }
}
