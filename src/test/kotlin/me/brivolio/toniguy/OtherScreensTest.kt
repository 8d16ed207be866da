/*
 * Drives the screens outside the shop and booking flows. These are the home slider and social
 * buttons, phone verification before checkout, contact us with its dial action, the gallery grid,
 * about us and the more menu. Intents the activity starts are read back from Robolectric's record,
 * so no other app opens. Phone verification is followed through the log under the
 * PhoneAuthProvider tag, whose last message ends with the six-digit code the test types.
 */
package me.brivolio.toniguy

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.goodiebag.pinview.Pinview
import com.google.android.material.textfield.TextInputLayout
import me.brivolio.toniguy.adapter.viewdata.ProductData
import me.brivolio.toniguy.cart.MyInstanceDB
import me.brivolio.toniguy.ui.AboutUsFragment
import me.brivolio.toniguy.ui.AuthenticationFragment
import me.brivolio.toniguy.ui.CategoryFragment
import me.brivolio.toniguy.ui.CheckoutPageFragment
import me.brivolio.toniguy.ui.ContactUsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class OtherScreensTest : AppTest() {

    /**
     * Pops the next intent the activity started; each use comes right after the click that should
     * start it.
     */
    private fun startedIntent(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun homeShowsTheSliderOpensTheSocialPagesAndLoadsCategoriesAhead() {
        launch()
        val slider = view<SliderLayout>(R.id.slide_image_container)
        // The drawable resource of each slide is read through reflection on BaseSliderView's
        // private mRes field.
        val res = BaseSliderView::class.java.getDeclaredField("mRes").apply { isAccessible = true }
        // Jumps to slides 0 and 1 without animation and reads each one.
        val pictures = (0..1).map { slider.setCurrentPosition(it, false); res.get(slider.currentSlider) }
        assertEquals(listOf(R.drawable.boy, R.drawable.girl), pictures)
        for ((button, page) in mapOf(R.id.fabFacebook to "https://www.facebook.com/example-salon/",
                R.id.fabInstagram to "https://www.instagram.com/example_salon/",
                R.id.fabYoutube to "https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID?app=desktop")) {
            click(button)
            val intent = startedIntent()
            assertEquals(Intent.ACTION_VIEW to page, intent.action to intent.dataString)
        }
        // Categories are requested on the home screen before services opens. The later check of
        // exactly one request shows the list came from that early load.
        waitUntil { requests.any { it.path == "/api/category" } }
        openFromDrawer(R.id.buttonServices)
        assertEquals(2, view<RecyclerView>(R.id.listCategory).adapter!!.itemCount)
        assertEquals(1, requests.size)
    }

    @Test
    fun phoneVerificationSendsACodeAndSignsInOnlyWithIt() {
        assertFalse(AppPreferenceHelper.isUserLoggedIn())
        launch()
        // The cart needs an item; with an empty cart, the cart button only toasts.
        MyInstanceDB.addProduct(ProductData(101, 1, "Men's Cut", "", "", "", 450.5))
        activity.findViewById<View>(R.id.fabCart).performClick()
        idle()
        click(R.id.buttonCheckout)
        assertTrue(fragment is AuthenticationFragment)
        click(R.id.fabAuthNext)
        assertEquals("Cannot be empty", toast())
        // A local number: the log below shows it sent as +880 followed by the number without its
        // leading 0.
        view<TextView>(R.id.phoneNumberInput).text = "01711223344"
        click(R.id.fabAuthNext)
        assertEquals("You'll receive a code shortly", toast())
        assertEquals(View.VISIBLE, view<Pinview>(R.id.otpView).visibility)
        assertEquals(View.GONE, view<TextInputLayout>(R.id.phoneTextInputLayout).visibility)
        // The last message under this tag is the SMS text, ending with the code.
        val sms = ShadowLog.getLogsForTag("PhoneAuthProvider").last().msg
        assertTrue(sms.startsWith("SMS to +8801711223344"))
        val code = sms.takeLast(6)
        val codeField = view<Pinview>(R.id.otpView).getChildAt(0) as TextView
        // Example: a code 999999 gives (999999 + 1) % 1000000 = 0, typed as 000000. The wrong code
        // therefore always differs from the real one and keeps six digits.
        codeField.text = "%06d".format((code.toInt() + 1) % 1_000_000)
        click(R.id.fabAuthNext)
        assertTrue(ShadowToast.showedToast("Verification failed"))
        assertEquals("Invalid code", toast())
        assertFalse(AppPreferenceHelper.isUserLoggedIn())
        // Typing the right code signs in without a press of the button, as the toast after the
        // next idle shows.
        codeField.text = code
        idle()
        assertEquals("Thank you", toast())
        assertTrue(AppPreferenceHelper.isUserLoggedIn())
        assertEquals("+8801711223344", AppPreferenceHelper.getUserPhoneNumber())
        assertTrue(fragment is CheckoutPageFragment)
        routes["/api/order"] = json("""{"data":"tg-7"}""")
        click(R.id.buttonCheckout)
        // The order carries the cart's product 101 as an encoded products[] query parameter.
        waitUntil { requests.any { it.path == "/api/order?products%5B%5D=101" } }
    }

    @Test
    fun anInvalidNumberShowsItsErrorAndGoesBack() {
        launch()
        // Checkout goes on the back stack first, so the return after the error lands there.
        Navigation.findNavController(activity, R.id.navHostFragment).navigate(R.id.checkoutPageFragment)
        Navigation.findNavController(activity, R.id.navHostFragment).navigate(R.id.authenticationFragment)
        idle()
        view<TextView>(R.id.phoneNumberInput).text = "+88 not a number"
        click(R.id.fabAuthNext)
        assertTrue(toast()!!.startsWith("Error Occurred : "))
        assertTrue(fragment is CheckoutPageFragment)
    }

    @Test
    fun contactUsListsTheShopsAndDialsOne() {
        launch()
        openFromDrawer(R.id.buttonContactUs)
        waitUntil { toast() != null }
        // No /db/contact_us.json route is set yet, so the default 404 turns into this toast.
        assertEquals("Read failed: 404 Client Error", toast())
        routes["/db/contact_us.json"] = json("""[{"name":"Gulshan","email":"g@example.com","address":"Road 11",
            "phone":"+8801711000001","lat":23.7,"lon":90.4}]""")
        openFromDrawer(R.id.buttonContactUs)
        waitUntil { view<RecyclerView>(R.id.listOurShops).adapter!!.itemCount == 1 }
        val shop = row(R.id.listOurShops, 0)
        assertEquals(listOf("Gulshan", "g@example.com", "Road 11"), texts(shop))
        shop.findViewById<View>(R.id.fabCall).performClick()
        val intent = startedIntent()
        assertEquals(Intent.ACTION_DIAL to "tel:+8801711000001", intent.action to intent.dataString)
    }

    @Test
    fun galleryAndAboutShow() {
        launch()
        openFromDrawer(R.id.buttonGallery)
        val gallery = view<RecyclerView>(R.id.listGallery)
        assertEquals(8, gallery.adapter!!.itemCount)
        val spans = (gallery.layoutManager as GridLayoutManager).spanSizeLookup
        // Positions 2 and 5 of the 8 gallery items span two columns; all others span one.
        assertEquals(listOf(1, 1, 2, 1, 1, 2, 1, 1), (0 until 8).map { spans.getSpanSize(it) })
        openFromDrawer(R.id.buttonAboutUs)
        // About us shows exactly one text, the about_text string.
        assertEquals(listOf(activity.getString(R.string.about_text)), texts(fragment.requireView()))
    }

    @Test
    fun moreOpensItsScreens() {
        launch()
        val navController = Navigation.findNavController(activity, R.id.navHostFragment)
        for ((button, screen) in mapOf(R.id.buttonAboutUs to AboutUsFragment::class.java,
                R.id.buttonOurServices to CategoryFragment::class.java, R.id.buttonFindUs to ContactUsFragment::class.java)) {
            // The more screen is reopened for each button, because each click navigates away from
            // it.
            navController.navigate(R.id.moreFragment)
            idle()
            click(button)
            assertEquals(screen, fragment.javaClass)
        }
        navController.navigate(R.id.moreFragment)
        idle()
        click(R.id.buttonOnlineBooking)
        // Online booking from the more menu is refused with a toast for a user who is not logged
        // in.
        assertEquals("Only for members", toast())
    }
}
