package me.brivolio.toniguy

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar

/**
 * Every preference read or write here goes through MyApp.app, so nothing in this object may run
 * before MyApp.onCreate has assigned it.
 */
object AppPreferenceHelper {
    // Shared Preferences name
    private const val SHARED_PREF_NAME = "demo.store.repo.preferences"

    // First run keys
    private const val KEY_FIRST_RUN = "phina.tutexp.FIRST_RUN"
    // Login Keys
    private const val KEY_LAST_LOGIN = "phina.tutexp.com.user.model.last_login"
    private const val KEY_LOGGED_IN_USER_ID = "phina.tutexp.com.user.model.current_user_id"

    private val sharedPref: SharedPreferences
        get() = MyApp.app.getSharedPreferences(
            SHARED_PREF_NAME,
            Context.MODE_PRIVATE
        )

    // Applies the given edits to the preferences and saves them asynchronously
    private fun editSharedPref(function: SharedPreferences.Editor.() -> SharedPreferences.Editor) {
        val editor = sharedPref.edit()
        // apply() updates the in-memory values at once and writes them to disk in the background,
        // so a read right after this sees the new values.
        editor.function().apply()
    }


    // Returns true if a login has been recorded
    fun isUserLoggedIn(): Boolean = sharedPref.contains(KEY_LAST_LOGIN)
    // this marks the user as logged in
    fun setUserLoggedIn(phoneNumber: String) = editSharedPref {
        putString(KEY_LOGGED_IN_USER_ID, phoneNumber)
        //records the login time
        val date = Calendar.getInstance()
        // This must stay the last expression: putLong returns the Editor, which the block has to
        // return.
        putLong(KEY_LAST_LOGIN, date.timeInMillis)
    }
    /**
     * When no number has been stored, this returns the empty default, never null.
     */
    fun getUserPhoneNumber(): String? = sharedPref.getString(KEY_LOGGED_IN_USER_ID, "")
}
