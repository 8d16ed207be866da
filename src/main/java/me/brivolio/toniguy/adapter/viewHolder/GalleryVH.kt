/*
 * Gallery item holder built on the shared BaseViewHolder and constructed, like the other holders,
 * from an item view and the adapter host.
 */
package me.brivolio.toniguy.adapter.viewHolder

import android.view.View
import me.brivolio.toniguy.adapter.files.UniversalAdapter

class GalleryVH(private val view: View, private val listener: UniversalAdapter.AdapterHost) :
    UniversalAdapter.BaseViewHolder(view, listener) {
    override fun bind(data: UniversalAdapter.BaseViewData) {
        TODO("not implemented")
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

}
