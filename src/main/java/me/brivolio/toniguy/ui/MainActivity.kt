/*
 * Hosts the app's navigation graph and the controls around it: a cart badge, a cart button and a
 * slide-out drawer of page buttons. The cart badge stays current because the activity registers
 * itself with MyInstanceDB and recounts the cart on every change. Drawer buttons navigate to their
 * page and then close the drawer by replaying a tap on the drawer button, so a single listener
 * handles both opening and closing. The lazy navController only resolves once first used, which
 * the click handlers do after setContentView has built the nav host.
 */
package me.brivolio.toniguy.ui

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.google.android.material.button.MaterialButton

import me.brivolio.toniguy.R
import me.brivolio.toniguy.cart.MyInstanceDB

class MainActivity : AppCompatActivity(), View.OnClickListener,
    MyInstanceDB.CartItemChangeListener {

    /**
     * Runs after MyInstanceDB reports a change; it recounts the whole cart list instead of
     * tracking deltas, so three items always show "3" whatever changed.
     */
    override fun onCartItemChanged() {
        val itemsCount = MyInstanceDB.getCartItems().size
        findViewById<TextView>(R.id.textCartItemCount).text = itemsCount.toString()
    }

    // Get the NavController through Navigation
    private val navController: NavController by lazy { Navigation.findNavController(this, R.id.navHostFragment) }

    override fun onClick(v: View?) {
        // guard against fast double taps
        preventDoubleClick(v)
        when (v?.id) {

        }
    }

    /**
     * Makes the view unclickable, then a delayed callback restores it after 1000 ms, so taps in
     * that second are ignored; a null view makes both steps no-ops.
     */
    private fun preventDoubleClick(view: View?) {
        view?.isClickable = false
        Handler().postDelayed({
            view?.isClickable = true
        }, 1000)
    }

    private fun showCart() {
        if (MyInstanceDB.getCartItems().size > 0) {
            // Skipping navigation while already on checkout keeps repeated cart taps from stacking
            // more copies of that page on the back stack.
            if (navController.currentDestination?.id != R.id.checkoutPageFragment) {
                navController.navigate(R.id.checkoutPageFragment)
            }
        } else {
            // An empty cart (size 0) never opens checkout; the user only gets this toast.
            Toast.makeText(this, "No Items added", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<ImageView>(R.id.imageView).setOnClickListener {
        }

        // The drawer listener is given the fragment container, an easing curve and the two icons
        // it switches between.
        findViewById<ImageButton>(R.id.fabDrawer).setOnClickListener(
            NavigationIconClickListener(
            this,
            findViewById<RelativeLayout>(R.id.myFragmentContainer),
            AccelerateDecelerateInterpolator(),
            ContextCompat.getDrawable(this, R.drawable.ic_menu), // Menu open icon
            ContextCompat.getDrawable(this, R.drawable.ic_close)
        )) // Menu close icon

        findViewById<ImageButton>(R.id.fabCart).setOnClickListener {
            showCart()
        }

        // Until this registration runs, cart changes do not reach onCartItemChanged and the badge
        // is not refreshed.
        MyInstanceDB.setCartUpdateListener(this)

        findViewById<MaterialButton>(R.id.buttonServices).setOnClickListener {
            navController.navigate(R.id.categoryFragment)
            // Navigation happens first, then the drawer is closed so the new page is visible.
            toggleDrawer()
        }

        findViewById<MaterialButton>(R.id.buttonBecomeMember).setOnClickListener {
            navController.navigate(R.id.memberFragment)
            toggleDrawer()
        }

        findViewById<MaterialButton>(R.id.buttonContactUs).setOnClickListener {
            navController.navigate(R.id.contactUsFragment)
            toggleDrawer()
        }

        findViewById<MaterialButton>(R.id.buttonHome).setOnClickListener {
            navController.navigate(R.id.homeFragment)
            toggleDrawer()
        }

        findViewById<MaterialButton>(R.id.buttonOnlineBooking).setOnClickListener {
            navController.navigate(R.id.onlineBookingFragment)
            toggleDrawer()
        }

        findViewById<MaterialButton>(R.id.buttonAboutUs).setOnClickListener {
            navController.navigate(R.id.aboutUsFragment)
            toggleDrawer()
        }

        findViewById<MaterialButton>(R.id.buttonGallery).setOnClickListener {
            navController.navigate(R.id.galleryFragment)
            toggleDrawer()
        }

    }

    private fun toggleDrawer() {
        // callOnClick runs the same listener a real tap on fabDrawer would, so the drawer changes
        // state exactly as if the user pressed it.
        findViewById<ImageButton>(R.id.fabDrawer).callOnClick()
    }

    /**
     * False when there is no current destination yet; otherwise true only if it matches the
     * graph's start destination.
     */
    private fun isStartDestination()
            = navController.currentDestination?.let { it.id == navController.graph.startDestination } ?: false

    /**
     * Enables back button support. Simply navigates one element up on the stack.
     */
    override fun onSupportNavigateUp(): Boolean {
        // navigateUp returns false when there is nothing to go back to, and that result is passed
        // on to the activity.
        return navController.navigateUp()
    }

    companion object {
        const val SERVICE_ID = "id"
    }
}
