/*
 * Drives the shop flow against the mock server. It covers categories loaded once and then cached,
 * failed loads, a category's products and switching between categories, the product detail dialog,
 * the cart badge, checkout totals and removal, and placing an order. openProducts is the shared
 * start: it launches, routes category 1 to the two PRODUCTS, opens services and taps the first
 * category. The cart is also read through MyInstanceDB, alongside what the screen shows.
 */
package me.brivolio.toniguy

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import me.brivolio.toniguy.cart.MyInstanceDB
import me.brivolio.toniguy.ui.AuthenticationFragment
import me.brivolio.toniguy.ui.CategoryFragment
import me.brivolio.toniguy.ui.CheckoutPageFragment
import me.brivolio.toniguy.ui.HomeFragment
import me.brivolio.toniguy.ui.ProductsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

class ShopTest : AppTest() {

    private fun count(list: Int) = view<RecyclerView>(list).adapter!!.itemCount

    /**
     * Counts category loads, so a test can tell a cache hit from a new request.
     */
    private fun categoryRequests() = requests.count { it.path == "/api/category" }

    private fun openProducts() {
        launch()
        routes["/api/category/1/products"] = json(PRODUCTS)
        openFromDrawer(R.id.buttonServices)
        waitUntil { count(R.id.listCategory) == 2 }
        // Opens category 1, whose products route was set above.
        row(R.id.listCategory, 0).performClick()
        waitUntil { fragment is ProductsFragment && count(R.id.listProducts) == 2 }
    }

    private fun addToCart(position: Int) {
        row(R.id.listProducts, position).findViewById<View>(R.id.buttonAddToCart).performClick()
        idle()
    }

    @Test
    fun servicesListTheCategoriesOnceAndThenFromTheCache() {
        launch()
        // Waits for the load the home screen starts at launch, so that load is not counted after
        // the clear below.
        waitUntil { categoryRequests() == 1 }
        requests.clear()
        clearCategoryCache()
        // The delay keeps the request open long enough to see the loading dialog.
        routes["/api/category"] = json(CATEGORIES).setBodyDelay(300, TimeUnit.MILLISECONDS)
        openFromDrawer(R.id.buttonServices)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitUntil { count(R.id.listCategory) == 2 }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Haircut", row(R.id.listCategory, 0).findViewById<TextView>(R.id.categoryTitle).text)
        openFromDrawer(R.id.buttonHome)
        openFromDrawer(R.id.buttonServices)
        assertEquals(2, count(R.id.listCategory))
        // The second visit reads the cache, so there is still only one request since the clear.
        assertEquals(1, categoryRequests())
    }

    @Test
    fun aFailedOrUnreachableLoadShowsItsMessage() {
        // The error field of a failed reply becomes the toast text.
        routes["/api/category"] = json("""{"error":"Catalogue is closed","code":503}""", 503)
        launch()
        openFromDrawer(R.id.buttonServices)
        waitUntil { toast() == "Catalogue is closed" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // With the server gone, the call fails at the socket, and the toast carries that
        // connection failure.
        server.shutdown()
        openFromDrawer(R.id.buttonServices)
        waitUntil { toast()!!.contains("Failed to connect") }
    }

    @Test
    fun aCategoryListsItsProductsAndTheMiniCategoriesSwitchIt() {
        openProducts()
        assertEquals(2, count(R.id.listMiniCategories))
        assertEquals("Men's Cut", row(R.id.listProducts, 0).findViewById<TextView>(R.id.productTitle).text)
        // Keeps only Shave: the text after the first "}," is the second product followed by ]},
        // and dropLast(2) removes that ]}.
        routes["/api/category/2/products"] = json("""{"data":[${PRODUCTS.substringAfter("},").dropLast(2)}]}""")
        row(R.id.listMiniCategories, 1).performClick()
        // The progress bar shows while the new products load, and it is INVISIBLE rather than gone
        // afterwards.
        assertEquals(View.VISIBLE, view<ProgressBar>(R.id.progressBar).visibility)
        waitUntil { count(R.id.listProducts) == 1 }
        assertEquals(View.INVISIBLE, view<ProgressBar>(R.id.progressBar).visibility)
        assertEquals("Shave", row(R.id.listProducts, 0).findViewById<TextView>(R.id.productTitle).text)
    }

    @Test
    fun aProductRowOpensItsDetail() {
        openProducts()
        row(R.id.listProducts, 0).performClick()
        idle()
        // The description &lt;b&gt;Classic&lt;/b&gt; CUT is shown as classic cut: entities
        // unescaped, tags removed, lower case.
        assertEquals(listOf("Men's Cut", "classic cut"), dialogTexts())
    }

    @Test
    fun addingToTheCartCountsItOnceOnTheBadge() {
        openProducts()
        addToCart(0)
        assertEquals(1, MyInstanceDB.getCartItems().size)
        assertEquals("1", activity.findViewById<TextView>(R.id.textCartItemCount).text)
        addToCart(0)
        // A second add of the same product is refused, and the badge stays at 1.
        assertEquals("Already added", toast())
        assertEquals("1", activity.findViewById<TextView>(R.id.textCartItemCount).text)
    }

    @Test
    fun theCartListsTotalsAndRemovesByButtonAndSwipe() {
        launch()
        activity.findViewById<View>(R.id.fabCart).performClick()
        // With an empty cart, the cart button only toasts.
        assertEquals("No Items added", toast())
        openProducts()
        addToCart(0)
        addToCart(1)
        activity.findViewById<View>(R.id.fabCart).performClick()
        idle()
        assertTrue(fragment is CheckoutPageFragment)
        assertEquals("2 items", view<TextView>(R.id.textTotalOrders).text)
        // Fractions are dropped: 450.5 + 899.99 = 1350.49 shows as 1350, and 899.99 alone shows as
        // 899.
        assertEquals("1350", view<TextView>(R.id.textTotalAmount).text)
        row(R.id.listCheckout, 0).findViewById<View>(R.id.buttonRemoveFromCart).performClick()
        assertEquals("1 items", view<TextView>(R.id.textTotalOrders).text)
        assertEquals("899", view<TextView>(R.id.textTotalAmount).text)
        assertEquals("1", activity.findViewById<TextView>(R.id.textCartItemCount).text)
        // The ItemTouchHelper sits on the list as item decoration 0; its private mCallback is the
        // swipe handler.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(view<RecyclerView>(R.id.listCheckout).getItemDecorationAt(0)) as ItemTouchHelper.Callback
        // Calls onSwiped on the remaining row as a completed left swipe would.
        swipe.onSwiped(view<RecyclerView>(R.id.listCheckout).getChildViewHolder(row(R.id.listCheckout, 0)), ItemTouchHelper.LEFT)
        assertEquals("0 items", view<TextView>(R.id.textTotalOrders).text)
        assertEquals("0", activity.findViewById<TextView>(R.id.textCartItemCount).text)
    }

    @Test
    fun checkoutAsksForVerificationThenPostsTheOrder() {
        openProducts()
        addToCart(0)
        addToCart(1)
        activity.findViewById<View>(R.id.fabCart).performClick()
        idle()
        click(R.id.buttonCheckout)
        // The user is not logged in, so checkout sends them to verification first.
        assertEquals("Verify to continue", toast())
        assertTrue(fragment is AuthenticationFragment)
        // Goes back to checkout, then logs in through preferences to skip the SMS step.
        activity.onBackPressed()
        idle()
        AppPreferenceHelper.setUserLoggedIn("+8801711111111")
        routes["/api/order"] = json("""{"data":"tg-00042"}""")
        requests.clear()
        click(R.id.buttonCheckout)
        // The order id from the reply is shown in upper case: tg-00042 appears as TG-00042.
        waitUntil { dialogTexts().contains("TG-00042") }
        val order = requests.single { it.path.startsWith("/api/order") }
        // Each cart item goes into the URL as a products[] value, in the order added.
        assertEquals(listOf("101", "102"), order.requestUrl.queryParameterValues("products[]"))
        // The body holds the stored phone number, with + encoded as %2B, and a fixed note.
        assertEquals("mobile_number=%2B8801711111111&additional_notes=Android%20App", order.body.readUtf8())
        assertTrue(MyInstanceDB.getCartItems().isEmpty())
        confirmDialog()
        assertTrue(fragment is CategoryFragment)
    }

    @Test
    fun leavingTheCheckoutBeforeTheOrderReplyEmptiesTheCartAndShowsNoDialog() {
        AppPreferenceHelper.setUserLoggedIn("+8801711111111")
        openProducts()
        addToCart(0)
        activity.findViewById<View>(R.id.fabCart).performClick()
        idle()
        // The delay lets the test leave checkout while the order is still in flight.
        routes["/api/order"] = json("""{"data":"tg-00042"}""").setBodyDelay(500, TimeUnit.MILLISECONDS)
        click(R.id.buttonCheckout)
        openFromDrawer(R.id.buttonHome)
        // The cart is still emptied once the reply arrives, even though checkout is gone.
        waitUntil { MyInstanceDB.getCartItems().isEmpty() }
        assertTrue(fragment is HomeFragment)
        // No MaterialDialog was shown at any point after leaving checkout.
        assertTrue(ShadowDialog.getShownDialogs().none { it is MaterialDialog })
    }
}
