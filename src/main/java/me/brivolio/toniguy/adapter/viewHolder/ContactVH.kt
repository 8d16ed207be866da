/*
 * Binds one contact entry's name, email and address, and sets its call button to open the phone
 * dialer with the contact's number filled in.
 */
package me.brivolio.toniguy.adapter.viewHolder

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import me.brivolio.toniguy.R
import me.brivolio.toniguy.adapter.files.UniversalAdapter
import me.brivolio.toniguy.adapter.viewdata.ContactData

class ContactVH(private val view: View, private val listener: UniversalAdapter.AdapterHost) :
    UniversalAdapter.BaseViewHolder(view, listener) {

    private val addressText: TextView = view.findViewById(R.id.textContactAddress)
    private val nameText: TextView = view.findViewById(R.id.textPlaceName)
    private val emailText: TextView = view.findViewById(R.id.textEmailAddress)
    private val fabCall: FloatingActionButton = view.findViewById(R.id.fabCall)
    private lateinit var mPhoneNumber: String

    override fun bind(data: UniversalAdapter.BaseViewData) {
        val contactData = data as ContactData
        nameText.text = contactData.name
        emailText.text = contactData.email
        addressText.text = contactData.address
        // Kept in a field so the call button's listener reads the number of the contact bound most
        // recently to this recycled holder.
        mPhoneNumber = contactData.phone

        fabCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:$mPhoneNumber")
                listener.getHostContext().startActivity(intent )
            }

        })

    }

    override fun onClick(v: View?) {

    }



}
