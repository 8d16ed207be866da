/*
 * Shows one product row and wires its two taps. bind fills image, title, description and price
 * from a ProductData and makes a row tap open the host's detail popup. The add-to-cart button
 * stores the product in MyInstanceDB and reports the outcome to the host. Row taps require the
 * host to be a ProductsFragment, because bind casts it.
 */
package me.brivolio.toniguy.adapter.viewHolder

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import me.brivolio.toniguy.R
import me.brivolio.toniguy.adapter.files.UniversalAdapter
import me.brivolio.toniguy.adapter.viewdata.ProductData
import me.brivolio.toniguy.cart.MyInstanceDB
import me.brivolio.toniguy.ui.ProductsFragment

class ProductVH(private val view: View, private val listener: UniversalAdapter.AdapterHost) :
    UniversalAdapter.BaseViewHolder(view, listener) {
    private val itemImage: ImageView = itemView.findViewById(R.id.productImage)
    private val itemTitle: TextView = itemView.findViewById(R.id.productTitle)
    private val itemDescription: TextView = itemView.findViewById(R.id.productDescription)
    private val itemPrice: TextView = itemView.findViewById(R.id.productPrice)
    private val buttonAddToCart: Button = itemView.findViewById(R.id.buttonAddToCart)
    private lateinit var mCurrentItem: ProductData

    init {
        buttonAddToCart.setOnClickListener(this)
    }

    override fun bind(data: UniversalAdapter.BaseViewData) {
        mCurrentItem = (data as ProductData)
        Glide.with(listener.getHostContext())
            .load(data.thumb_image)
            .into(itemImage)
        itemTitle.text = data.title
        if(Build.VERSION.SDK_INT >= 24){
            // The description's HTML is rendered to plain text, lowercased and then parsed as HTML
            // a second time; the overload with a mode flag needs API 24.
            itemDescription.text = Html.fromHtml(Html.fromHtml(data.description).toString().toLowerCase(), Html.FROM_HTML_MODE_COMPACT)
        }else{
            itemDescription.text = Html.fromHtml(Html.fromHtml(data.description).toString().toLowerCase())
        }
        itemPrice.setText(data.price.toString())

        itemView.setOnClickListener{
            (listener as ProductsFragment).showDetailPopUp(data)
        }
    }

    override fun onClick(v: View?) {
        // The second argument carries 1 when addProduct returned true and 0 otherwise, not an id.
        listener.onListItemSelected(v, if(MyInstanceDB.addProduct(mCurrentItem)) 1 else 0)
    }
}
