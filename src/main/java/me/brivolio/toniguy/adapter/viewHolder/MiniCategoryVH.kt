/*
 * Shows one category as a small tile: bind keeps the CategoryData, loads its thumbnail with Glide
 * and sets the name, and a tap anywhere on the tile sends that category's id to the host's
 * onListItemSelected.
 */
package me.brivolio.toniguy.adapter.viewHolder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import me.brivolio.toniguy.R
import me.brivolio.toniguy.adapter.files.UniversalAdapter
import me.brivolio.toniguy.adapter.viewdata.CategoryData

class MiniCategoryVH(private val view: View, private val listener: UniversalAdapter.AdapterHost) :
    UniversalAdapter.BaseViewHolder(view, listener) {
    private val itemImage: ImageView = itemView.findViewById(R.id.miniImage)
    private val itemTitle: TextView = itemView.findViewById(R.id.miniTitle)
    /**
     * Set only in bind, so a click handled before the first bind would throw on this lateinit.
     */
    private lateinit var mCurrentItem: CategoryData

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(data: UniversalAdapter.BaseViewData) {
        mCurrentItem = (data as CategoryData)
        Glide.with(listener.getHostContext())
            .load(data.thumb_image)
            .into(itemImage)
        itemTitle.text = data.name
    }

    override fun onClick(v: View?) {
        listener.onListItemSelected(v, mCurrentItem.id)
    }
}
