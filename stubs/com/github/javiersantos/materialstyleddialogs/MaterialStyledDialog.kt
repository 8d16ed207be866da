// Stand-in for the MaterialStyledDialogs library (com.github.javiersantos), which no registry
// serves: a builder with only the members the app calls, on the real MaterialDialog.
package com.github.javiersantos.materialstyleddialogs

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog

/** A dialog with the icon on a header of the given colour, the title, the description and OK. */
class MaterialStyledDialog {

    class Builder(private val context: Context?) {
        private val dialog = MaterialDialog.Builder(context!!)
        private var title: CharSequence = ""
        private var description: CharSequence = ""
        private var icon = 0
        private var headerColor = 0
        /**
         * The header icon stays still unless withIconAnimation(true) is called in this stub,
         * unlike MaterialStyledDialogs, where the icon animates by default.
         */
        private var iconAnimation = false
        private var dialogAnimation = false

        fun setTitle(title: CharSequence) = apply { this.title = title }
        fun setDescription(description: CharSequence) = apply { this.description = description }
        fun setIcon(icon: Int) = apply { this.icon = icon }
        fun setHeaderColor(color: Int) = apply { headerColor = color }
        fun withIconAnimation(animate: Boolean) = apply { iconAnimation = animate }
        fun withDialogAnimation(animate: Boolean) = apply { dialogAnimation = animate }
        fun setCancelable(cancelable: Boolean) = apply { dialog.cancelable(cancelable) }
        fun setPositiveText(text: CharSequence) = apply { dialog.positiveText(text) }
        fun onPositive(callback: MaterialDialog.SingleButtonCallback) = apply { dialog.onPositive(callback) }

        fun show(): MaterialDialog {
            val context = context!!
            val header = ImageView(context).apply {
                setImageResource(icon)
                setBackgroundColor(ContextCompat.getColor(context, headerColor))
                setPadding(0, PADDING, 0, PADDING)
            }
            val content = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                addView(header, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                addView(TextView(context).apply { text = title; textSize = 20f; setPadding(0, PADDING, 0, 0) })
                addView(TextView(context).apply { text = description; setPadding(PADDING, PADDING, PADDING, 0) })
            }
            val shown = dialog.customView(content, false).show()
            if (dialogAnimation) shown.window?.setWindowAnimations(android.R.style.Animation_Dialog)
            if (iconAnimation) {
                header.scaleX = 0f
                header.scaleY = 0f
                header.animate().scaleX(1f).scaleY(1f).start()
            }
            return shown
        }
    }

    private companion object {
        const val PADDING = 24
    }
}
