/*
 * Drives the member form and the online booking form end to end against the mock server. It checks
 * empty-field errors, server error messages, the URL-encoded form bodies posted, the confirmation
 * dialogs and where confirming them leads. Two tests cover edge cases: a reply that arrives after
 * the user left the member screen shows no dialog, and booking with an empty branch list posts
 * nothing.
 */
package me.brivolio.toniguy

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.Spinner
import android.widget.TextView
import me.brivolio.toniguy.ui.CategoryFragment
import me.brivolio.toniguy.ui.HomeFragment
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MemberAndBookingTest : AppTest() {

    private fun type(id: Int, text: String) = view<TextView>(id).setText(text)

    @Test
    fun becomingAMemberPostsTheFormAndShowsTheStatus() {
        // Logging in first lets the test check that the phone field is prefilled with the stored
        // number.
        AppPreferenceHelper.setUserLoggedIn("+8801711111111")
        launch()
        openFromDrawer(R.id.buttonBecomeMember)
        assertEquals("+8801711111111", view<TextView>(R.id.memberPhoneInput).text.toString())
        click(R.id.buttonBecomeMember)
        assertEquals("no field can be empty", toast())
        type(R.id.memberNameInput, "Rafi")
        type(R.id.memberAddressInput, "Road 11")
        // With a 409 reply, the toast has to carry the error text from the body rather than a
        // generic message.
        routes["/api/create/customer"] = json("""{"error":"+8801711111111 is already a member","code":409}""", 409)
        click(R.id.buttonBecomeMember)
        waitUntil { toast() == "+8801711111111 is already a member" }
        // The custom status line makes the reason phrase Request received, which the dialog is
        // then expected to show.
        routes["/api/create/customer"] = json("""{"data":"7"}""", 201).setStatus("HTTP/1.1 201 Request received")
        // Cleared so that single() below sees only the successful post.
        requests.clear()
        click(R.id.buttonBecomeMember)
        waitUntil { ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Request received") }
        assertEquals("Thank you", dialogTexts()[0])
        // The + is encoded as %2B, and the address typed into the form is not part of the body.
        assertEquals("name=Rafi&mobile=%2B8801711111111", requests.single().body.readUtf8())
        confirmDialog()
        assertTrue(fragment is CategoryFragment)
    }

    @Test
    fun leavingTheMemberScreenBeforeTheReplyShowsNoDialog() {
        launch()
        openFromDrawer(R.id.buttonBecomeMember)
        for (field in listOf(R.id.memberNameInput, R.id.memberAddressInput, R.id.memberPhoneInput)) type(field, "Rafi")
        // The half-second body delay keeps the reply pending while the test navigates away.
        routes["/api/create/customer"] = json("""{"data":"7"}""", 201).setBodyDelay(500, TimeUnit.MILLISECONDS)
        click(R.id.buttonBecomeMember)
        openFromDrawer(R.id.buttonHome)
        val end = System.currentTimeMillis() + 2000
        // Keeps the looper running for two seconds, well past the delayed reply, so a late dialog
        // would have appeared by then.
        waitUntil { System.currentTimeMillis() > end }
        assertTrue(fragment is HomeFragment)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun bookingChecksTheFieldsAndPostsTheChosenBranch() {
        // Two branches with ids 4 and 9; selecting position 1 later must post branch_id=9.
        routes["/api/branchList"] = json("""[{"id":4,"business_id":1,"location_id":"a","name":"Gulshan","landmark":"","country":"",
            "mobile":"","email":"","website":""},{"id":9,"business_id":1,"location_id":"b","name":"Banani","landmark":"",
            "country":"","mobile":"","email":"","website":""}]""")
        launch()
        openFromDrawer(R.id.buttonOnlineBooking)
        waitUntil { view<Spinner>(R.id.branchSpinner).count == 2 }
        click(R.id.buttonCOnfirmOnilneBooking)
        for (field in listOf(R.id.nameInput, R.id.phoneInput, R.id.selectedDateText, R.id.selectedTimeText)) {
            // Submitting the empty form puts the same error on each required field.
            assertEquals("Cannot be empty", view<TextView>(field).error)
        }
        type(R.id.nameInput, "Rafi")
        type(R.id.phoneInput, "+8801711111111")
        view<Spinner>(R.id.branchSpinner).setSelection(1)
        click(R.id.buttonDateSelect)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2027, 0, 5) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        click(R.id.buttonTimeSelect)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(21, 5) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Month index 0 shows as 01, and the time gains :00 seconds.
        assertEquals("2027-01-05", view<TextView>(R.id.selectedDateText).text)
        assertEquals("21:05:00", view<TextView>(R.id.selectedTimeText).text)
        click(R.id.buttonCOnfirmOnilneBooking)
        // No /api/booking route is set yet, so the default 404 makes the app toast its generic
        // error.
        waitUntil { toast() == "Error occurred" }
        routes["/api/booking"] = json("""{"id":1,"branch_id":"9","startind_date_time":"2027-01-05 21:05:00","mobile_number":"+8801711111111"}""")
        requests.clear()
        click(R.id.buttonCOnfirmOnilneBooking)
        waitUntil { dialogTexts().contains("Booking Confirmed") }
        assertTrue(dialogTexts().contains("at 2027-01-05 21:05:00"))
        // Date and time are posted as one value, with the space as %20 and the colon as %3A.
        assertEquals("name=Rafi&mobile_number=%2B8801711111111&start_date=2027-01-05%2021%3A05%3A00&branch_id=9",
            requests.single().body.readUtf8())
        confirmDialog()
        assertTrue(fragment is HomeFragment)
    }

    @Test
    fun bookingWithNoBranchesSaysSoInsteadOfPosting() {
        routes["/api/branchList"] = json("[]")
        launch()
        openFromDrawer(R.id.buttonOnlineBooking)
        // Waits for the loading dialog to close before filling in the form.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        for (field in listOf(R.id.nameInput, R.id.phoneInput, R.id.selectedDateText, R.id.selectedTimeText)) type(field, "1")
        requests.clear()
        click(R.id.buttonCOnfirmOnilneBooking)
        // The app refuses locally: a toast and no request at all.
        assertEquals("No branch to book at", toast())
        assertTrue(requests.isEmpty())
    }
}
