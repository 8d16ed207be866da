/*
 * Collects a membership request through a form with name, phone and address fields, the phone
 * field prefilled from saved preferences. Pressing the button checks that all three fields have
 * text, then passes the name and phone to ApiServiceManager. That call answers through a callback
 * with a message and a numeric code, which onActionCompleted turns into either a toast or a
 * confirmation dialog.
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

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.google.android.material.textfield.TextInputEditText

import me.brivolio.toniguy.AppPreferenceHelper
import me.brivolio.toniguy.R
import me.brivolio.toniguy.api.ApiServiceManager
import me.brivolio.toniguy.api.IApiServiceManager

class MemberFragment : Fragment() {

    /**
     * Typed as the interface, so the rest of the fragment only uses IApiServiceManager's methods;
     * the lazy delegate resolves the ApiServiceManager object on first use.
     */
    private val dataManager: IApiServiceManager by lazy { ApiServiceManager }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_member, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // append adds the saved number after any text already in the field; on a freshly inflated
        // view the field is empty, so it holds just the number.
        requireView().findViewById<TextInputEditText>(R.id.memberPhoneInput).append(
            AppPreferenceHelper.getUserPhoneNumber())

        requireView().findViewById<Button>(R.id.buttonBecomeMember).setOnClickListener {
            analyzeInputs()
        }
    }

    private fun analyzeInputs() {
        // isNotEmpty only checks length, so a field holding a single space passes this check.
        if (requireView().findViewById<TextInputEditText>(R.id.memberAddressInput).text!!.isNotEmpty() &&
            requireView().findViewById<TextInputEditText>(R.id.memberPhoneInput).text!!.isNotEmpty() &&
            requireView().findViewById<TextInputEditText>(R.id.memberNameInput).text!!.isNotEmpty()) {
            // Name and phone are sent, and the result arrives later in the callback, not as a
            // return value.
            dataManager.applyForMemberShip(
                requireView().findViewById<TextInputEditText>(R.id.memberNameInput).text.toString(),
                requireView().findViewById<TextInputEditText>(R.id.memberPhoneInput).text.toString()
            ) { message, code ->
                onActionCompleted(message, code)
            }
        } else {
            // context is null once the fragment is detached, and then no toast is shown.
            context?.let { Toast.makeText(it, "no field can be empty", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Code 900 shows a toast and stays here. Code 100 opens a dialog that cannot be cancelled, and
     * its OK button leads to the category screen; once the user has left this screen it shows
     * nothing. Any other code shows nothing.
     */
    private fun onActionCompleted(message: String, code: Int) {
        // Wrapped in a lambda so navigation is deferred until the dialog's OK button is pressed.
        val exit = {
            findNavController().navigate(R.id.action_memberFragment_to_categoryFragment)
        }

        if (code == 900) {
            context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
        }

        if (code == 100 && view != null) {
            MaterialStyledDialog.Builder(context)
                .setTitle("Thank you")
                .setDescription(message)
                .setIcon(R.drawable.tonyguylogo)
                .setHeaderColor(R.color.colorAccent)
                .withIconAnimation(true)
                .withDialogAnimation(true)
                .setCancelable(false)
                .setPositiveText("OK")
                .onPositive { dialog, which ->
                    dialog.dismiss()
                    // Dismissing first removes the dialog before the navigation action to the
                    // category page runs.
                    exit()
                }
                .show()
        }
    }
}
