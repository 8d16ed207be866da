/*
 * Runs an online booking screen: it pre-fills the phone field, loads salon branches into a spinner
 * behind a progress dialog, and lets the user pick a date and time that are written into text
 * labels. The confirm button reads those labels and fields back, validates them, and sends the
 * booking with the id of the selected branch. A booking can go out only after a non-empty branch
 * list has arrived. A result code of 900 shows an error toast; any other code shows a confirmation
 * dialog that navigates back.
 */
package me.brivolio.toniguy.ui

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.google.android.material.textfield.TextInputEditText
import java.util.Calendar
import me.brivolio.toniguy.AppPreferenceHelper
import me.brivolio.toniguy.R
import me.brivolio.toniguy.api.ApiServiceManager
import me.brivolio.toniguy.api.IApiServiceManager
import me.brivolio.toniguy.data.BookingSuccessResponse
import me.brivolio.toniguy.data.SaloonBranch
import org.angmarch.views.NiceSpinner

class OnlineBookingFragment : Fragment(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {

    /**
     * The ApiServiceManager value is resolved on first use and serves both the branch lookup and
     * the booking request.
     */
    private val dataManager : IApiServiceManager by lazy { ApiServiceManager }
    /**
     * Built lazily because a fragment has no context at construction; it is first used by
     * showLoading, which runs from onViewCreated.
     */
    private val progressDialog : ProgressDialog by lazy { ProgressDialog(context) }
    /**
     * Assigned only when a non-empty branch list arrives; until then a booking is not sent.
     */
    private lateinit var mBranchList : List<SaloonBranch>

    /**
     * Stores the pick as a 24-hour "HH:mm:00" label, which analyzeInputs later reads back as the
     * time part of the booking.
     */
    override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) {
        val hoursMinutesNow = { hour : Int, minute : Int ->
            var realHour = hour
            var amOrPm = "am"
            if (hour > 12) {
                realHour = hour - 12
                amOrPm = "pm"
            }else if (hour == 0) {
                realHour  = 12
            }
            if (minute < 10) "$realHour:0$minute $amOrPm" else "$realHour:$minute $amOrPm"
        }

        // The hour is 0–23 and both fields are zero-padded, so 9:05 pm gives "21:05:00".
        val time = "${hour.toString().padStart(2, '0')}:${minute.toString().padStart(2, '0')}:00"
        requireView().findViewById<TextView>(R.id.selectedTimeText).text = time
    }

    /**
     * Writes the pick as yyyy-MM-dd into the label, for example year 2024, month index 2 and day 7
     * give "2024-03-07".
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        val months = arrayOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12")
        // DatePicker months are zero-based
        val strMonth = months[month]
        val date = "$year-$strMonth-${day.toString().padStart(2, '0')}"
        requireView().findViewById<TextView>(R.id.selectedDateText).text = date
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_online_booking,
            container, false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Appends the stored phone number to whatever the field already holds.
        requireView().findViewById<TextInputEditText>(R.id.phoneInput).text?.append(AppPreferenceHelper.getUserPhoneNumber())
        requireView().findViewById<RelativeLayout>(R.id.buttonDateSelect).setOnClickListener {
            showDatePickerDialog()
        }

        requireView().findViewById<RelativeLayout>(R.id.buttonTimeSelect).setOnClickListener {
            showTimePickerDialog()
        }
        requireView().findViewById<Button>(R.id.buttonCOnfirmOnilneBooking).setOnClickListener {
            analyzeInputs()
        }
        // Runs on every view creation, so the branch list and spinner are refilled each time the
        // screen is shown.
        loadBranches()
    }

    private fun loadBranches() {
        showLoading()
        dataManager.getBranches(::onBranchesLoaded)
    }

    /**
     * Always dismisses the loader; an empty list leaves mBranchList unassigned, so a later confirm
     * shows the "No branch" toast instead of sending.
     */
    private fun onBranchesLoaded(branches: List<SaloonBranch>){
        progressDialog.dismiss()

        branches.let {
            if (it.isNotEmpty()){
                mBranchList = it
                setupSpinner(mBranchList)
            }
        }
    }

    /**
     * Names are added in list order, so the spinner's selectedIndex maps straight back into
     * mBranchList when the booking is sent.
     */
    private fun setupSpinner(branches: List<SaloonBranch>) {
        val branchNames : MutableList<String> = mutableListOf()
        branches.forEach {
            branchNames.add(it.name)
        }
        // Uses view?. so a callback arriving after the view is gone does nothing.
        val spinner = view?.findViewById<NiceSpinner>(R.id.branchSpinner)
        spinner?.attachDataSource(branchNames)
    }

    private fun showLoading() {
        progressDialog.setMessage("Loading")
        progressDialog.show()
    }

    /**
     * Every check runs before the send decision, so all empty inputs get their error markers in
     * one pass.
     */
    private fun analyzeInputs() {
        val name = requireView().findViewById<TextInputEditText>(R.id.nameInput).text.toString()
        val phone = requireView().findViewById<TextInputEditText>(R.id.phoneInput).text.toString()
        val date = requireView().findViewById<TextView>(R.id.selectedDateText).text.toString()
        val time = requireView().findViewById<TextView>(R.id.selectedTimeText).text.toString()
        var hasError =false
        if (name.trim().isEmpty()) {
            requireView().findViewById<TextInputEditText>(R.id.nameInput).error = "Cannot be empty"
            hasError = true
        }
        if (phone.trim().isEmpty()) {
            requireView().findViewById<TextInputEditText>(R.id.phoneInput).error = "Cannot be empty"
            hasError = true
        }
        // A label still showing its placeholder text counts as empty, the same as blank text.
        if (date.trim().isEmpty() || date == "Select Date") {
            requireView().findViewById<TextView>(R.id.selectedDateText).error = "Cannot be empty"
            hasError = true
        }

        if (time.trim().isEmpty() || time == "Select Time") {
            requireView().findViewById<TextView>(R.id.selectedTimeText).error = "Cannot be empty"
            hasError = true
        }

        if (!::mBranchList.isInitialized) {
            context?.let { Toast.makeText(it, "No branch to book at", Toast.LENGTH_SHORT).show() }
            hasError = true
        }

        // Joins the two labels, for example "2024-03-07 21:05:00".
        val startDateTime = "$date $time"

        // The booking goes out only when no check failed, which also guarantees mBranchList is
        // assigned before it is indexed.
        if (!hasError) {
            val spinner = requireView().findViewById<NiceSpinner>(R.id.branchSpinner)
            dataManager.createOnlineBooking(
                name, phone, startDateTime,
                mBranchList[spinner.selectedIndex].id,
            ::onBookingActionConfirmed)
        }
    }

    /**
     * A code of 900 ends with a toast; for any other code the response's start time is shown in a
     * dialog that cannot be cancelled.
     */
    private fun onBookingActionConfirmed(success : BookingSuccessResponse?, code : Int) {
        if (code == 900){
            context?.let {
                Toast.makeText(it, "Error occurred", Toast.LENGTH_SHORT).show()
            }
            return
        }
        MaterialStyledDialog.Builder(context)
            .setTitle("Booking Confirmed")
            .setDescription("at ${success!!.startind_date_time}")
            .setIcon(R.drawable.tonyguylogo)
            .setHeaderColor(R.color.colorAccent)
            .withIconAnimation(true)
            .withDialogAnimation(true)
            .setCancelable(false)
            .setPositiveText("OK")
            .onPositive { dialog, _ ->
                dialog.dismiss()
                // Pressing OK closes the dialog and leaves this screen.
                findNavController().navigateUp()
            }
            .show()
    }

    /**
     * Opens at today's date and cannot be cancelled by back or an outside tap, so only its own
     * buttons close it.
     */
    private fun showDatePickerDialog() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(context!!, this, year, month, day).apply {
            setCancelable(false)
        }.show()
    }

    private fun showTimePickerDialog() {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        // The false flag selects a 12-hour picker display, but onTimeSet still receives the hour
        // as 0–23.
        TimePickerDialog(context!!, this, hour, minute, false).apply {
            setCancelable(false)
        }.show()
    }
}
