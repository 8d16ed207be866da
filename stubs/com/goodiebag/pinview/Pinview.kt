// Stand-in for the Pinview library (com.goodiebag:pinview), which no registry serves: a code
// entry view with only the members the app calls.
package com.goodiebag.pinview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

/** One field for a code of PIN_LENGTH digits; the listener is called once all are entered. */
class Pinview(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun interface PinViewEventListener {
        fun onDataEntered(pinview: Pinview, fromUser: Boolean)
    }

    private val input = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
        setEms(PIN_LENGTH)
    }
    private var listener: PinViewEventListener? = null

    val value: String
        get() = input.text.toString()

    init {
        addView(input)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == PIN_LENGTH) listener?.onDataEntered(this@Pinview, true)
            }
        })
    }

    fun setPinViewEventListener(listener: PinViewEventListener) {
        this.listener = listener
    }

    companion object {
        const val PIN_LENGTH = 6
    }
}
