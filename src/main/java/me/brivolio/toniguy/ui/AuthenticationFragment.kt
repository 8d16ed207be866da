/*
 * Signs a user in with a phone number through Firebase phone authentication in two steps that
 * share one button. While the phone-number field is visible, a press sends a verification SMS. The
 * onCodeSent callback stores the verification id, shows the pin view and hides the phone field, so
 * later presses sign in with the typed code. A credential can also come straight from Firebase
 * through onVerificationCompleted. Each sign-in goes through loginUser; on success the number is
 * saved as the logged-in user and the fragment navigates up. mVerificationId must be set before
 * any OTP sign-in, and phoneNumber before saveUserAndExit.
 */
package me.brivolio.toniguy.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.goodiebag.pinview.Pinview
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit
import me.brivolio.toniguy.AppPreferenceHelper
import me.brivolio.toniguy.R
import me.brivolio.toniguy.utils.hide
import me.brivolio.toniguy.utils.show

class AuthenticationFragment : Fragment() {

    /**
     * Assigned only in onCodeSent; reading it earlier throws UninitializedPropertyAccessException.
     * The OTP path cannot run first, because it is reachable only after onCodeSent has set this
     * and then hidden the phone field.
     */
    private lateinit var mVerificationId: String
    /**
     * Holds the number in the form sent to Firebase, including the added prefix; saveUserAndExit
     * stores it and asserts that it is non-null.
     */
    private var phoneNumber: String? = null
    private val TAG = "Auth Fragment"

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_authentication, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Which step runs depends only on the phone field's visibility: visible means no code has
        // been sent yet; once onCodeSent hides it, the same button submits the OTP.
        requireView().findViewById<FloatingActionButton>(R.id.fabAuthNext).setOnClickListener {
            val phoneLayout = requireView().findViewById<TextInputLayout>(R.id.phoneTextInputLayout)
            if(phoneLayout.visibility == View.VISIBLE)
                getPhoneNumberAndSendVerification()
            else
                getOTPAndAuthenticate()
        }
    }

    private fun getOTPAndAuthenticate() {
        // Signs in with the code typed so far, and again each time the pin view reports an event,
        // using the pin's current value.
        requireView().findViewById<Pinview>(R.id.otpView).setPinViewEventListener { pinview, fromUser ->
            val credential = PhoneAuthProvider.getCredential(mVerificationId, pinview.value)
            loginUser(credential)
        }
        val otp = requireView().findViewById<Pinview>(R.id.otpView).value
        if (otp.isNotEmpty()) loginUser(PhoneAuthProvider.getCredential(mVerificationId, otp))
    }


    /**
     * The result arrives asynchronously on the task listener. context?.let skips toasts if the
     * fragment has been detached by then. A rejected code produces two toasts: first "Verification
     * failed", then "Invalid code".
     */
    private fun loginUser(credential: PhoneAuthCredential) {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener {
            if (it.isSuccessful) {
                saveUserAndExit()
            } else {
                context?.let { ctx -> Toast.makeText(ctx, "Verification failed", Toast.LENGTH_SHORT).show() }

                if (it.exception is FirebaseAuthInvalidCredentialsException) {
                    context?.let { ctx -> Toast.makeText(ctx, "Invalid code", Toast.LENGTH_SHORT).show() }
                }
            }
        }
    }

    private fun getPhoneNumberAndSendVerification() {
        phoneNumber = requireView().findViewById<TextInputEditText>(R.id.phoneNumberInput).text.toString()
        if (phoneNumber.isNullOrEmpty()) {
            context?.let { ctx -> Toast.makeText(ctx, "Cannot be empty", Toast.LENGTH_SHORT).show() }
        } else {

            // The !! holds because the empty check above passed. Any number without a leading
            // "+88" gets it prepended, so "0123" becomes "+880123", while "+880123" is left
            // unchanged.
            if (!(phoneNumber?.startsWith("+88")!!)) {
                phoneNumber = "+88$phoneNumber"
            }

            // Asks for an SMS code with a 60-second timeout, bound to the host activity;
            // activity!! throws if the fragment is detached when the button is pressed.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber!!, 60, TimeUnit.SECONDS, activity!!, object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                // Firebase delivers a credential here when it verifies the number without manual
                // entry, so sign-in skips the OTP step entirely.
                override fun onVerificationCompleted(credential: PhoneAuthCredential?) {
                    if (credential != null) {
                        Log.e("OnVerificationCompleted", " : auto called")
                        loginUser(credential)
                    }
                }

                override fun onVerificationFailed(e: FirebaseException?) {

                    // Invalid credentials leave the screen; a request-quota error or any other
                    // exception keeps the user here with a message.
                    if (e is FirebaseAuthInvalidCredentialsException) {
                        context?.let { ctx ->
                            Toast.makeText(ctx, "Error Occurred : " + e.localizedMessage, Toast.LENGTH_SHORT).show()
                        }
                        Log.e(TAG, e.localizedMessage)
                        findNavController().navigateUp()
                    } else if (e is FirebaseTooManyRequestsException) {
                        Log.e("Phone Auth Provider : ", " quota expired")

                        context?.let { ctx -> Toast.makeText(ctx, "Too many requests, please try again later", Toast.LENGTH_SHORT).show() }

                    } else {
                        context?.let { ctx -> Toast.makeText(ctx, "Verification failed", Toast.LENGTH_SHORT).show() }
                    }

                }

                // The order matters: the id is stored before the phone field is hidden, and that
                // hiding is what switches the button to the OTP path. verificationId!! throws if
                // Firebase passes null.
                override fun onCodeSent(verificationId: String?, token: PhoneAuthProvider.ForceResendingToken?) {
                    super.onCodeSent(verificationId, token)
                    context?.let { ctx -> Toast.makeText(ctx, "You'll receive a code shortly", Toast.LENGTH_SHORT).show() }
                    requireView().findViewById<Pinview>(R.id.otpView).show()
                    mVerificationId = verificationId!!
                    requireView().findViewById<TextInputLayout>(R.id.phoneTextInputLayout).hide()
                }

                // Only a message is shown; no state changes, so the pin view and the stored
                // verification id stay as they were.
                override fun onCodeAutoRetrievalTimeOut(verificationId: String?) {
                    super.onCodeAutoRetrievalTimeOut(verificationId)
                    context?.let { ctx -> Toast.makeText(ctx, "Your request has timed out", Toast.LENGTH_SHORT).show() }
                }

            })
        }
    }

    /**
     * Reached only from a successful signInWithCredential; it records the number through
     * AppPreferenceHelper and then returns to the previous destination.
     */
    private fun saveUserAndExit() {
        context?.let { ctx -> Toast.makeText(ctx, "Thank you", Toast.LENGTH_SHORT).show() }

        AppPreferenceHelper.setUserLoggedIn(phoneNumber!!)
        findNavController().navigateUp()
    }


}
