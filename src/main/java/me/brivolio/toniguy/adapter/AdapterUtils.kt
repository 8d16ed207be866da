/*
 * Extension helpers that give a RecyclerView the default item animator plus a vertical list, a
 * two-column grid or a horizontal list layout manager.
 */
package me.brivolio.toniguy.adapter

import android.content.Context
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.createDefaultVerticalList(context: Context) {
    itemAnimator = DefaultItemAnimator()
    layoutManager = LinearLayoutManager(context)
}
fun RecyclerView.createDefaultGridList(context: Context){
    itemAnimator = DefaultItemAnimator()
    // Two columns, with each item taking one column unless a span lookup says otherwise.
    layoutManager = GridLayoutManager(context, 2)
}
fun RecyclerView.createDefaultHorizontalList(context: Context) {
    itemAnimator = DefaultItemAnimator()
    // Passing false keeps the normal start-to-end order instead of reversing it.
    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
}
