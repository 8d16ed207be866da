/*
 * Lists the products of one sub-category vertically and, where isTablet holds, a horizontal strip
 * of categories. onViewCreated reads the "id" argument, attaches adapters in setupList, then calls
 * loadItems. loadItems requests that sub-category's products and, on tablets, the category list,
 * and each callback reloads the matching adapter. As the UniversalAdapter host, the fragment
 * supplies a view holder per item layout and receives item taps in onListItemSelected.
 */
package me.brivolio.toniguy.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog

import me.brivolio.toniguy.R
import me.brivolio.toniguy.adapter.createDefaultHorizontalList
import me.brivolio.toniguy.adapter.createDefaultVerticalList
import me.brivolio.toniguy.adapter.files.SimpleAdapter
import me.brivolio.toniguy.adapter.files.UniversalAdapter
import me.brivolio.toniguy.adapter.viewHolder.MiniCategoryVH
import me.brivolio.toniguy.adapter.viewHolder.ProductVH
import me.brivolio.toniguy.adapter.viewdata.CategoryData
import me.brivolio.toniguy.adapter.viewdata.ProductData
import me.brivolio.toniguy.api.ApiServiceManager
import me.brivolio.toniguy.cart.MyInstanceDB

class ProductsFragment : Fragment(), UniversalAdapter.AdapterHost, View.OnClickListener {

    //**** cart
    private lateinit var mBottomSheetDialog: BottomSheetDialog
    // recycle view
    private val cartAdapter: SimpleAdapter<ProductData> by lazy {
        SimpleAdapter(this, R.layout.item_cart)
    }

    private val subCategoryAdapter: SimpleAdapter<ProductData> by lazy {
        SimpleAdapter(
                this,
                R.layout.item_product
        )
    }

    private val miniCategoryAdapter: SimpleAdapter<CategoryData> by lazy {
        SimpleAdapter(this, R.layout.item_mini_category)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

    /**
     * A tap on buttonAddToCart shows the toast only when position is not 1. A tap on any other
     * view treats the position as a new sub-category id, so position 3 reloads with "3" and shows
     * the progress bar until onProductsReceived hides it.
     */
    override fun onListItemSelected(view: View?, position: Int) {
        when(view?.id){
            R.id.buttonAddToCart -> {
                if (position != 1) {
                    context?.let { Toast.makeText(it,"Already added", Toast.LENGTH_SHORT).show() }
                }
            }else -> {
                loadItems(position.toString())
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The same position indexes both the adapter and MyInstanceDB, so both must keep items in the
     * same order. mBottomSheetDialog is lateinit and must be assigned before this runs, or the
     * access throws.
     */
    private fun removeItemFromCart(adapter: SimpleAdapter<ProductData>, position: Int) {
        adapter.removeAt(position)
        MyInstanceDB.delete(position)
        mBottomSheetDialog.dismiss()
    }

    /**
     * Chooses a holder by item layout. Any other layout, including item_cart used by cartAdapter,
     * falls back to ProductVH.
     */
    override fun provideViewHolder(resourceId: Int, viewItem: View): UniversalAdapter.BaseViewHolder {
        return when (resourceId) {
            R.layout.item_product -> {
                ProductVH(viewItem, this)
            }
            R.layout.item_mini_category -> {
                MiniCategoryVH(viewItem, this)
            }
            else -> ProductVH(viewItem, this)
        }
    }

    override fun getHostContext(): Context {
        // Throws when the fragment is not attached to a context.
        return context!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_products, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The id can be null here, but loadItems asserts it non-null, so a missing "id" argument
        // throws there.
        val id = arguments?.getString("id")

        // setupList calls requireView, so it can only run once the view exists, as it does here.
        setupList()

        loadItems(id)
    }

    private fun loadItems(serviceId: String?) {
        // The received list goes straight to onProductsReceived, which replaces the whole product
        // list.
        ApiServiceManager.getSubCategories(serviceId!!) { onProductsReceived(it) }

        if (isTablet())
            ApiServiceManager.getCategories({ items, error, code ->
                onItemsLoaded(items, error, code)
            })
    }

    /**
     * message and code are not used. A null list leaves the category strip as it was.
     */
    private fun onItemsLoaded(items: List<CategoryData>?, message: String, code: Int) {
        items?.let {
            miniCategoryAdapter.reloadItems(it)
        }
    }

    private fun setupList() {
        requireView().findViewById<RecyclerView>(R.id.listProducts).adapter = subCategoryAdapter
        requireView().findViewById<RecyclerView>(R.id.listProducts).createDefaultVerticalList(context!!)

        if (isTablet()) {
            requireView().findViewById<RecyclerView>(R.id.listMiniCategories).adapter =
                    miniCategoryAdapter
            requireView().findViewById<RecyclerView>(R.id.listMiniCategories)
                    .createDefaultHorizontalList(context!!)

        }
    }

    /**
     * Hides the progress bar when the fragment's view still exists.
     */
    private fun onProductsReceived(list: List<ProductData>) {
        subCategoryAdapter.reloadItems(list)
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
    }

    fun showDetailPopUp(productData: ProductData) {
        // An empty tag is passed. fragmentManager!! requires the fragment to be attached.
        PopUpDialog.newInstance(productData).show(fragmentManager!!, "")
    }

    private fun isTablet() = true
}
