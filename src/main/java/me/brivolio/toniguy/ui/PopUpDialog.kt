/*
 * Shows one product's image, title and description in a bottom sheet that opens fully expanded.
 * newInstance puts the ProductData into the fragment arguments under DATA_KEY, and the lazy data
 * property reads it back on first use. A dialog built any other way has no data, so its views get
 * null values. onCreateDialog hooks the show event to expand the sheet, onCreateView inflates the
 * layout, and onViewCreated binds the image, description and title in that order.
 */
package me.brivolio.toniguy.ui

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import me.brivolio.toniguy.R
import me.brivolio.toniguy.adapter.viewdata.ProductData

class PopUpDialog : BottomSheetDialogFragment() {

    /**
     * Resolved only once, the first time onViewCreated reads it. It is null when arguments are
     * absent or hold nothing under DATA_KEY.
     */
    private val data: ProductData? by lazy { arguments?.getParcelable(DATA_KEY) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val sheetDialog = super.onCreateDialog(savedInstanceState)
        // The listener runs once the dialog is shown, when the sheet container can be found. The
        // !! assumes the Material layout always provides design_bottom_sheet.
        sheetDialog.setOnShowListener { di ->
            val bottomDialog = di as BottomSheetDialog
            val bottomSheetInternal: FrameLayout? =
                    bottomDialog.findViewById(R.id.design_bottom_sheet)
            // open the sheet fully as soon as it is shown
            BottomSheetBehavior.from(bottomSheetInternal!!).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return sheetDialog
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_popout, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // context!! throws if the fragment is not attached when the view is created.
        Glide.with(context!!)
                .load(data?.thumb_image)
                .into(requireView().findViewById<ImageView>(R.id.ivPopUp))

        // The description is parsed twice. The first pass turns escaped entities into tags and the
        // second renders them. Example: "&lt;B&gt;Hi&lt;/B&gt;" becomes "<b>hi</b>", then a bold
        // "hi". Lowercasing changes the visible text too.
        requireView().findViewById<TextView>(R.id.tvDetailPopOut).text =
                Html.fromHtml(Html.fromHtml(data?.description).toString().toLowerCase())

        // With null data the title is set to null.
        requireView().findViewById<TextView>(R.id.tvTitlePopUp).text = data?.title
    }

    companion object {
        fun newInstance(data: ProductData): PopUpDialog {

            val dialog = PopUpDialog()
            // The key written here must match the one the data property reads.
            val dataBundle = Bundle().apply { putParcelable(DATA_KEY, data) }

            return dialog.apply { arguments = dataBundle }
        }

        const val DATA_KEY = "data key"
    }
}
