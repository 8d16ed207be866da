/*
 * Shows the about-us screen by inflating its layout. A progress dialog is built lazily from the
 * fragment's context the first time it is used, and showLoading makes it non-cancelable with a
 * "Loading" message before showing it.
 */
package me.brivolio.toniguy.ui

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import me.brivolio.toniguy.R

class AboutUsFragment : Fragment() {

    private val loader by lazy {
        ProgressDialog(context)
    }

    private fun showLoading() {
        loader.setCancelable(false)
        loader.setMessage("Loading")
        loader.show()
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

}
