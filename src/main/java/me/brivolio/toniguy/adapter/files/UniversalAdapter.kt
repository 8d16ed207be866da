package me.brivolio.toniguy.adapter.files

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Subclasses supply holders through getViewHolder and bind them from BaseViewData.
 */
abstract class UniversalAdapter : RecyclerView.Adapter<UniversalAdapter.BaseViewHolder>()
{

    abstract fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): BaseViewHolder



    abstract class BaseViewData(val label: String)


/**
* Common base class for the recycler view holders; each holder binds its view data
* and handles clicks through View.OnClickListener.
*/
    abstract class BaseViewHolder(view: View, listener: AdapterHost) :
        RecyclerView.ViewHolder(view), View.OnClickListener
    {
        // Each holder casts data to its own type, so it must be given matching data.
        abstract fun bind(data: BaseViewData)
    }


    /**
     * Implemented by the hosting activity/fragment to supply the context and
     * the view holder for an inflated item layout.
     */
    interface ViewHolderProvider {
        fun getHostContext(): Context
        /**
         * resourceId lets one host return a different holder for each layout it inflates.
         */
        fun provideViewHolder(resourceId: Int, viewItem: View): BaseViewHolder
    }
/**
 * Receives clicks on list items
 */

    interface ItemClickListener {
        /**
         * The meaning of position is set by the holder: CategoryVH passes the category id here.
         */
        fun onListItemSelected(view: View?, position: Int)
    }
/**
 * The main interface that provides the additional features needed
 */
    interface AdapterHost : ItemClickListener, ViewHolderProvider

}
