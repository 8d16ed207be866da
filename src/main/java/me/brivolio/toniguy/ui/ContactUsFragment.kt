/*
 * Reads the "contact_us" node from Firebase Realtime Database once and shows its entries as a list
 * of shops. onViewCreated sets up the list and adapter, then loadShops shows a non-cancelable
 * progress dialog and starts the read. Both read callbacks dismiss the dialog. Data is converted
 * into ContactData items and passed to the adapter. Read errors and conversion errors are shown as
 * toasts.
 */
package me.brivolio.toniguy.ui

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener

import me.brivolio.toniguy.R
import me.brivolio.toniguy.adapter.createDefaultVerticalList
import me.brivolio.toniguy.adapter.files.SimpleAdapter
import me.brivolio.toniguy.adapter.files.UniversalAdapter
import me.brivolio.toniguy.adapter.viewHolder.ContactVH
import me.brivolio.toniguy.adapter.viewdata.ContactData

class ContactUsFragment : Fragment(), UniversalAdapter.AdapterHost{

    /**
     * Created on the first showLoading call, which runs from onViewCreated while the fragment has
     * a context.
     */
    private val loader by lazy{
        ProgressDialog(context)
    }
    private val firebaseDatabase by lazy{
        FirebaseDatabase.getInstance()
    }
    /**
     * Adapter hosted by this fragment; provideViewHolder supplies ContactVH for its rows.
     */
    private val ourShopsAdapter by lazy{
        SimpleAdapter<ContactData>(this, R.layout.item_our_shop)
    }

    private fun showLoading() {
        loader.setCancelable(false)
        loader.setMessage("Loading")
        loader.show()
    }

    override fun onListItemSelected(view: View?, position: Int) {

        // Rows have no tap behaviour, because every view id falls through to the empty else
        // branch.
        when (view?.id) {


            else -> {
            }
        }
    }

    override fun provideViewHolder(resourceId: Int, viewItem: View): UniversalAdapter.BaseViewHolder {
        return when (resourceId) {
            // Both branches return ContactVH, whatever the layout id.
            R.layout.item_our_shop -> ContactVH(viewItem, this)
            else -> ContactVH(viewItem, this)


        }
    }

    override fun getHostContext(): Context {
        // context!! throws if this is called while the fragment is not attached.
        return this.context!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.listOurShops)
            .createDefaultVerticalList(context!!)
        requireView().findViewById<RecyclerView>(R.id.listOurShops)
            .adapter = ourShopsAdapter
        loadShops()
    }

    private fun loadShops() {
        showLoading()
        // A single-value listener reads the node once and then detaches, so later changes are not
        // pushed to the list.
        firebaseDatabase.reference.child("contact_us")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    // The dialog is dismissed first in both callbacks, so the non-cancelable
                    // loader closes whichever way the read ends.
                    loader.dismiss()
                    // context?.let skips the toast when the fragment has been detached by the time
                    // the callback runs.
                    context?.let {
                        Toast.makeText(
                            it, error.message, Toast
                                .LENGTH_SHORT
                        )
                            .show()
                    }
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    loader.dismiss()
                    val list = arrayListOf<ContactData>()
                    try {
                        // The anonymous GenericTypeIndicator subclass keeps the
                        // ArrayList<ContactData> type, which Firebase needs to convert each child
                        // into ContactData; a missing node yields null and leaves the list empty.
                        snapshot.getValue(object : GenericTypeIndicator<ArrayList<ContactData>>() {})
                            ?.let {
                                for (item in it)
                                {
                                    list.add(item)
                                }
                            }
                        // This is also called with an empty list, which clears the adapter when
                        // the node holds no data.
                        ourShopsAdapter.reloadItems(list)
                    } catch (ex: Exception) {
                        // Conversion failures from getValue, such as data whose shape does not fit
                        // ContactData, land here and are logged and shown instead of ending the
                        // callback with an exception.
                        Log.e("loadCategories", ex.localizedMessage)
                        context?.let {
                            Toast.makeText(
                                it, ex.localizedMessage,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                }
            })
    }
}
