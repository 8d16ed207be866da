/*
 * A RecyclerView adapter over one list of BaseViewData subtypes, inflating every row from a single
 * layout resource and asking the host to wrap it in a view holder. Because viewType is ignored,
 * all rows share one holder type. Items can be appended one at a time with push or loadItems,
 * replaced all at once with reloadItems, or removed by position, each followed by the matching
 * change notification.
 */
package me.brivolio.toniguy.adapter.files

import android.view.LayoutInflater
import android.view.ViewGroup
import me.brivolio.toniguy.adapter.files.UniversalAdapter.BaseViewData

/**
 * A simple adapter without context menu and multi select
 */

class SimpleAdapter<D : BaseViewData>(private val host: AdapterHost, private val resourceId: Int) :
    UniversalAdapter() {

    private var items: MutableList<D> = mutableListOf()

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): BaseViewHolder {
        val view = inflater.inflate(resourceId, parent, false)
        return host.provideViewHolder(resourceId, view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val context = parent.context
        val layoutInflater = LayoutInflater.from(context)
        return getViewHolder(layoutInflater, parent)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun push(item: D) {
        items.add(item)
        // After add, the new item's index is size - 1, so it is index 3 when the list grows to 4
        // items.
        notifyItemInserted(items.size - 1)
    }

    /**
     * Should be used on the UI Thread
     */
    fun loadItems(items: List<D>) {
        for (data in items) {
            push(data)
        }
    }

    /**
     * To be used on the UI Thread
     */
    fun reloadItems(items: List<D>) {
        this.items = mutableListOf()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Should be used on the UI Thread
     */
    fun removeAt(position: Int) {
        if (position < items.size) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }
}
