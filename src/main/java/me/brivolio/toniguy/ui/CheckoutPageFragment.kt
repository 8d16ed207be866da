/*
 * Shows the cart held by MyInstanceDB as a list with an item count and a whole-number total, and
 * submits it as an order. onViewCreated wires the checkout button, the list adapter and swipe
 * handling, then calls reload to fill all three views from MyInstanceDB. Row taps and swipes both
 * go through removeItemFromCart, which updates the adapter and MyInstanceDB and then reloads.
 * Checkout detaches the button listener and sends the cart item ids through
 * ApiServiceManager.postOrder. Its callback, onPosRequestConfirmed, empties the cart, shows the
 * serial number and reattaches the listener.
 */
package me.brivolio.toniguy.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

import me.brivolio.toniguy.AppPreferenceHelper
import me.brivolio.toniguy.R
import me.brivolio.toniguy.adapter.createDefaultVerticalList
import me.brivolio.toniguy.adapter.files.SimpleAdapter
import me.brivolio.toniguy.adapter.files.UniversalAdapter
import me.brivolio.toniguy.adapter.viewHolder.CartItemVH
import me.brivolio.toniguy.adapter.viewdata.ProductData
import me.brivolio.toniguy.api.ApiServiceManager
import me.brivolio.toniguy.cart.MyInstanceDB
import me.brivolio.toniguy.utils.SwipeToDeleteCallback

class CheckoutPageFragment : Fragment(), UniversalAdapter.AdapterHost, View.OnClickListener {

    /**
     * Lazy, so the adapter is created once with this fragment as host; it gets row holders from
     * provideViewHolder and reports taps to onListItemSelected.
     */
    private val cartAdapter by lazy { SimpleAdapter<ProductData>(this, R.layout.item_cart) }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonCheckout -> {
                // Detaching the listener first stops repeated taps from sending the order more
                // than once while a request is pending.
                requireView().findViewById<FloatingActionButton>(R.id.buttonCheckout)
                    .setOnClickListener(null)
                if (!AppPreferenceHelper.isUserLoggedIn())
                {
                    Toast.makeText(context, "Verify to continue", Toast.LENGTH_LONG).show()
                    findNavController().navigate(R.id.actionLaunchAuthentication)
                    // The listener is restored here because no order was sent; when an order is
                    // sent it is restored in onPosRequestConfirmed.
                    v?.setOnClickListener(this)
                }
                else
                {
                    proceedToPos()
                }
            }
        }
    }

    private fun proceedToPos()
    {
        // onPosRequestConfirmed is passed as the callback and receives the response string that is
        // shown as the serial number.
        ApiServiceManager.postOrder(MyInstanceDB.getCartItemIds(),::onPosRequestConfirmed)
    }

    /**
     * response is shown, upper-cased, as the order's serial number; the cart is emptied before the
     * dialog so totals cannot be re-submitted. Once the user has left this screen no dialog shows.
     */
    private fun onPosRequestConfirmed(response: String)
    {
        MyInstanceDB.deleteAllItems()
        if (view == null) return
        MaterialStyledDialog.Builder(context)
            .setTitle(response.toUpperCase())
            .setDescription("Your order is confirmed. Please remember this serial number.")
            .setIcon(R.drawable.tonyguylogo)
            .setHeaderColor(R.color.colorAccent)
            .withIconAnimation(true)
            .withDialogAnimation(true)
            .setCancelable(false)
            .setPositiveText("OK")
            .onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    dialog.dismiss()
                    findNavController().navigate(R.id.action_checkoutPageFragment_to_categoryFragment)
                }
            }).show()
        // Reached only when the view exists, because of the null check above, so requireView does
        // not throw here.
        requireView().findViewById<FloatingActionButton>(R.id.buttonCheckout)
            .setOnClickListener(this@CheckoutPageFragment)
    }

    /**
     * A tap on any cart row removes that row, just as a swipe does.
     */
    override fun onListItemSelected(view: View?, position: Int) {

        removeItemFromCart(cartAdapter, position)
    }

    /**
     * Both branches return CartItemVH, so every layout id gets a cart item holder.
     */
    override fun provideViewHolder(resourceId: Int, viewItem: View): UniversalAdapter.BaseViewHolder {
        return when (resourceId) {
            R.layout.item_cart -> CartItemVH(viewItem, this)
            else -> CartItemVH(viewItem, this)


        }
    }

    /**
     * context!! throws if this is called while the fragment is not attached to a context.
     */
    override fun getHostContext(): Context {
        return this.context!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_checkout_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click is handled in this fragment's onClick, which switches on the button id.
        requireView().findViewById<FloatingActionButton>(R.id.buttonCheckout)
            .setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.listCheckout)
            .createDefaultVerticalList(context!!)
        requireView().findViewById<RecyclerView>(R.id.listCheckout)
            .adapter = cartAdapter
        setupSwipeToDelete(cartAdapter, requireView().findViewById(R.id.listCheckout))
        // Fills the count label, the list and the total from MyInstanceDB for the first time.
        reload()
    }

    /**
     * Add swipe to delete in recycler view
     */
    private fun setupSwipeToDelete(adapter: SimpleAdapter<ProductData>, recyclerView: RecyclerView) {
        val swipeHandler = object : SwipeToDeleteCallback(context!!) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position is read when the swipe happens, so it matches the row as the
                // adapter currently shows it.
                val adapterPosition = viewHolder.adapterPosition
                removeItemFromCart(adapter, adapterPosition)
            }
        }
        ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView)
    }

    private fun removeItemFromCart(adapter: SimpleAdapter<ProductData>, position: Int) {
        adapter.removeAt(position)
        // Deleting by the same index assumes that the adapter lists items in the same order that
        // MyInstanceDB stores them; the reload below re-syncs the list from MyInstanceDB.
        MyInstanceDB.delete(position)
        reload()
    }

    /**
     * The count label and the adapter each read getCartItems, so both reflect the cart after any
     * removal.
     */
    private fun reload() {
        requireView().findViewById<TextView>(R.id.textTotalOrders).text =
            "${MyInstanceDB.getCartItems().size} items"
        cartAdapter.reloadItems(MyInstanceDB.getCartItems())
        calculateTotalPrice()
    }

    private fun calculateTotalPrice() {
        // toInt drops any fractional part, so a total of 12.99 would show as 12, with no currency
        // sign.
        requireView().findViewById<TextView>(R.id.textTotalAmount).text = MyInstanceDB.getTotalPrice()
            .toInt()
            .toString()
    }

}
