/*
 * Shows a menu page whose buttons lead to other pages. About Us is routed through the fragment's
 * own onClick, while the other buttons use inline lambdas. Online booking only shows a
 * members-only toast and navigates nowhere.
 */
package me.brivolio.toniguy.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import me.brivolio.toniguy.R

class MoreFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.buttonAboutUs).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.buttonOurServices).setOnClickListener {
            findNavController().navigate(R.id.categoryFragment)
        }

        requireView().findViewById<Button>(R.id.buttonOnlineBooking).setOnClickListener {
            // Only a toast is shown here, and no navigation happens.
            context?.let { Toast.makeText(it, "Only for members", Toast.LENGTH_SHORT).show() }
        }

        requireView().findViewById<Button>(R.id.buttonFindUs).setOnClickListener {
            findNavController().navigate(R.id.contactUsFragment)
        }
    }

    /**
     * Only buttonAboutUs is registered with this listener, and any other id matches no branch and
     * does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonAboutUs -> findNavController().navigate(R.id.aboutUsFragment)
        }
    }
}
