// Stand-in for Firebase's phone sign-in (com.google.firebase.auth), a sign-in service that can't be
// had here. No SMS is sent: the code is written to the log (tag PhoneAuthProvider) and only that
// code, for that verification id, signs in.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseException
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit

class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseException(message)

class PhoneAuthCredential(val verificationId: String, val smsCode: String)

class AuthResult(val phoneNumber: String)

class PhoneAuthProvider private constructor() {

    class ForceResendingToken

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential?)
        abstract fun onVerificationFailed(e: FirebaseException?)
        open fun onCodeSent(verificationId: String?, token: ForceResendingToken?) {}
        open fun onCodeAutoRetrievalTimeOut(verificationId: String?) {}
    }

    /** Sends a fresh six-digit code for a number of + and digits; other numbers fail. */
    fun verifyPhoneNumber(
        phoneNumber: String, timeout: Long, unit: TimeUnit, activity: Activity,
        callbacks: OnVerificationStateChangedCallbacks
    ) {
        val main = Handler(Looper.getMainLooper())
        if (!phoneNumber.matches(Regex("\\+\\d{6,15}"))) {
            main.post { callbacks.onVerificationFailed(FirebaseAuthInvalidCredentialsException("The phone number $phoneNumber is invalid")) }
            return
        }
        val verificationId = UUID.randomUUID().toString()
        val code = String.format("%06d", random.nextInt(1_000_000))
        sent[verificationId] = Pair(phoneNumber, code)
        Log.i(TAG, "SMS to $phoneNumber: your verification code is $code")
        main.post { callbacks.onCodeSent(verificationId, ForceResendingToken()) }
        // The timeout callback fires after the given delay although nothing is retrieved, and
        // onVerificationCompleted is never called here, whereas Firebase can call it on instant
        // verification or automatic SMS retrieval.
        main.postDelayed({ callbacks.onCodeAutoRetrievalTimeOut(verificationId) }, unit.toMillis(timeout))
    }

    companion object {
        private const val TAG = "PhoneAuthProvider"
        private val random = SecureRandom()
        internal val sent = HashMap<String, Pair<String, String>>()
        private val instance = PhoneAuthProvider()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)
    }
}

class FirebaseAuth private constructor() {

    /** Succeeds only with the code sent for the credential's verification id. */
    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        // The task is already complete when returned, and a code stays valid for as long as the
        // process runs; Firebase checks codes on its servers and lets them expire.
        val result = TaskCompletionSource<AuthResult>()
        val sent = PhoneAuthProvider.sent[credential.verificationId]
        if (sent != null && sent.second == credential.smsCode) {
            result.setResult(AuthResult(sent.first))
        } else {
            result.setException(FirebaseAuthInvalidCredentialsException("The verification code is invalid"))
        }
        return result.task
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
