/*
 * Binds one category row: it loads the thumbnail with Glide, fills in the name and description,
 * and reports a tap anywhere on the row to the host.
 */
package me.brivolio.toniguy.adapter.viewHolder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import me.brivolio.toniguy.R
import me.brivolio.toniguy.adapter.files.UniversalAdapter
import me.brivolio.toniguy.adapter.viewdata.CategoryData

class CategoryVH(private val view: View, private val listener: UniversalAdapter.AdapterHost) :
    UniversalAdapter.BaseViewHolder(view, listener) {

    private val itemImage: ImageView = itemView.findViewById(R.id.categoryImage)
    private val itemTitle: TextView = itemView.findViewById(R.id.categoryTitle)
    private val itemDescription: TextView = itemView.findViewById(R.id.categoryDescription)

    private lateinit var mCurrentItem: CategoryData

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(data: UniversalAdapter.BaseViewData) {
        val categoryData = data as CategoryData
        mCurrentItem = categoryData
        Glide.with(listener.getHostContext())
            .load(categoryData.thumb_image).into(itemImage)
        itemTitle.text = categoryData.name
        itemDescription.text = categoryData.description
        // Selecting the view lets the description scroll when its layout sets marquee ellipsizing.
        itemDescription.isSelected = true
    }

    override fun onClick(v: View?) {
        // The host receives the category's id, not the adapter position, so for this holder the
        // position argument has to be read as an id.
        listener.onListItemSelected(v, mCurrentItem.id)
    }


}
