/*
 * Feeds languages to a RecyclerView while a held BaseItemAdapter supplies the row layout, binding
 * and click handling. languages is fixed at construction. shown is the filtered list, and every
 * count, bind and click reads it. filter and clearFilter replace shown wholesale and redraw every
 * row.
 */
package com.galbelix.ttranslate.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galbelix.ttranslate.R
import com.galbelix.ttranslate.bean.LanguageBean
import ui.adapter.BaseItemAdapter

/**
 * The languages, led by "Auto Detect" when autoDetect is set; lastLang is shown selected.
 */
class LanguageAdapter(autoDetect: Boolean, private val lastLang: String?) : RecyclerView.Adapter<BaseViewHolder>() {
    private val languages = (if (autoDetect) listOf(LanguageBean.AUTO) else emptyList()) + LanguageBean.all()
    private var shown = languages
    private var clickListener: (LanguageBean) -> Unit = {}

    private val rows = object : BaseItemAdapter<LanguageBean>() {
        override fun getLayoutId() = R.layout.item_language

        override fun convert(helper: BaseViewHolder, item: LanguageBean) {
            // Selection compares names, so a null lastLang marks no row.
            helper.setText(R.id.tvName, item.name).itemView.isSelected = item.name == lastLang
        }

        override fun onItemClick(helper: BaseViewHolder, view: View, item: LanguageBean, position: Int) =
            clickListener(item)
    }

    fun setOnItemClickListener(listener: (LanguageBean) -> Unit) {
        clickListener = listener
    }

    /**
     * Case-insensitive substring match: "span" keeps only Spanish, and an empty string keeps every
     * entry.
     */
    fun filter(text: String) = show(languages.filter { it.name.contains(text, ignoreCase = true) })

    fun clearFilter() = show(languages)

    private fun show(list: List<LanguageBean>) {
        shown = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = rows.createViewHolder(parent, viewType).apply {
        // The item is read from shown at click time, so after a filter change a click maps to the
        // row's current item.
        itemView.setOnClickListener { rows.onItemClick(this, it, shown[bindingAdapterPosition], bindingAdapterPosition) }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = rows.convert(holder, shown[position])
}
