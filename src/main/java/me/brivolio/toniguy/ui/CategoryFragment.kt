/*
 * Shows categories in a grid and opens a sub-category screen when one is tapped. The fragment is
 * the AdapterHost for a SimpleAdapter, supplying its view holders and context and receiving its
 * item clicks. When the view is created, setupList attaches the adapter, shows a blocking progress
 * dialog and requests the categories from ApiServiceManager. When the request returns, the dialog
 * is dismissed and the list is reloaded or an error message is shown.
 */
package me.brivolio.toniguy.ui

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import me.brivolio.toniguy.R
import me.brivolio.toniguy.adapter.createDefaultGridList
import me.brivolio.toniguy.adapter.files.SimpleAdapter
import me.brivolio.toniguy.adapter.files.UniversalAdapter
import me.brivolio.toniguy.adapter.viewHolder.CategoryVH
import me.brivolio.toniguy.adapter.viewdata.CategoryData
import me.brivolio.toniguy.api.ApiServiceManager

class CategoryFragment : Fragment(), UniversalAdapter.AdapterHost {

    private val loader by lazy {
        ProgressDialog(context)
    }

    private fun showLoading() {
        loader.setCancelable(false)
        loader.setMessage("Loading")
        loader.show()
    }

    private val categoryAdapter by lazy {
        SimpleAdapter<CategoryData>(this, R.layout.item_category)
    }

    /**
     * Passes the list position, not a value taken from the CategoryData, as the "id" argument:
     * tapping the third item sends "2".
     */
    override fun onListItemSelected(view: View?, position: Int) {
        val bundle = bundleOf("id" to position.toString())
        findNavController().navigate(R.id.actionLaunchSubCategory, bundle)
    }

    override fun provideViewHolder(
        resourceId: Int,
        viewItem: View
    ): UniversalAdapter.BaseViewHolder {
        // Both branches create a CategoryVH, so every layout id gets a category view holder.
        return when (resourceId) {
            R.layout.item_category -> CategoryVH(viewItem, this)
            else -> CategoryVH(viewItem, this)
        }
    }

    override fun getHostContext(): Context {
        // Throws if the adapter asks for a context while the fragment is detached.
        return context!!
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()

    }

    private fun setupList() {

        requireView().findViewById<RecyclerView>(R.id.listCategory).adapter = categoryAdapter
        requireView().findViewById<RecyclerView>(R.id.listCategory)
            .createDefaultGridList(this.context!!)

        showLoading()

        // The loader is dismissed first, whatever the outcome. A code of 1 counts as success:
        // non-null data replaces the adapter's items, and null data leaves the list as it was. Any
        // other code shows msg as a toast.
        ApiServiceManager.getCategories(fun(data: List<CategoryData>?, msg: String, code: Int) {
            loader.dismiss()
            when (code) {
                1 -> data?.let { categoryAdapter.reloadItems(it) }
                else -> context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
            }
        })

    }


}
