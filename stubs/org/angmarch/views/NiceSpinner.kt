// Stand-in for the NiceSpinner library (org.angmarch.views), which no registry serves: a drop-down
// list with only the members the app calls.
package org.angmarch.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.Spinner

class NiceSpinner(context: Context, attrs: AttributeSet? = null) : Spinner(context, attrs) {

    var selectedIndex: Int
        get() = selectedItemPosition
        set(index) = setSelection(index)

    fun <T> attachDataSource(list: List<T>) {
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, list)
    }
}
