/*
 * Binds one product row in the cart list: it loads the image with Glide, shows the title and a
 * whole-number price, and passes taps on the remove button to the host.
 */
package me.brivolio.toniguy.adapter.viewHolder

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import me.brivolio.toniguy.R
import me.brivolio.toniguy.adapter.files.UniversalAdapter
import me.brivolio.toniguy.adapter.viewdata.ProductData

class CartItemVH(val viewItem: View, val listener: UniversalAdapter.AdapterHost) :
    UniversalAdapter.BaseViewHolder(viewItem, listener) {

    private val itemImage: ImageView = itemView.findViewById<CircleImageView>(R.id.cart_item_image)
    private val itemTitle: TextView = itemView.findViewById(R.id.cart_item_title)
    private val itemPrice: TextView = itemView.findViewById(R.id.cart_item_price)
    private val removeButton: Button = itemView.findViewById(R.id.buttonRemoveFromCart)

    private var mCurrentItem : ProductData? = null

    init {
        // Only the remove button gets this holder as its click listener, so taps elsewhere on the
        // row are not reported.
        removeButton.setOnClickListener(this)
    }



    override fun bind(data: UniversalAdapter.BaseViewData) {
        val prodData: ProductData = data as ProductData
        Glide.with(listener.getHostContext())
            .load(prodData.full_image).into(itemImage)
        itemTitle.text = prodData.title
        itemPrice.text = prodData.price.toInt().toString()
    }

    override fun onClick(v: View?) {
        // The host gets adapterPosition, the row's current index, which can be
        // RecyclerView.NO_POSITION (-1) while the row is being removed or right after the data set
        // changed.
        listener.onListItemSelected(v, adapterPosition)
    }

}
