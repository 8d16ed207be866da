/*
 * Checks that the app opens on home and that the drawer button slides the content sheet down and
 * back, swapping between the close and menu icons. It then checks that each drawer entry opens its
 * screen and leaves the sheet closed with the menu icon.
 */
package me.brivolio.toniguy

import android.os.Looper
import android.view.View
import android.widget.ImageButton
import me.brivolio.toniguy.ui.AboutUsFragment
import me.brivolio.toniguy.ui.CategoryFragment
import me.brivolio.toniguy.ui.ContactUsFragment
import me.brivolio.toniguy.ui.GalleryFragment
import me.brivolio.toniguy.ui.HomeFragment
import me.brivolio.toniguy.ui.MemberFragment
import me.brivolio.toniguy.ui.OnlineBookingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartAndDrawerTest : AppTest() {

    /**
     * The sheet's translationY, which the drawer animation moves; a value above 0 means the drawer
     * shows.
     */
    private fun sheetY() = activity.findViewById<View>(R.id.myFragmentContainer).translationY

    /**
     * The drawable resource the drawer button currently shows, as recorded by Robolectric.
     */
    private fun icon() = shadowOf(activity.findViewById<ImageButton>(R.id.fabDrawer).drawable).createdFromResId

    /**
     * Advances the looper clock one second, past the 500 ms sheet animation, so the animation has
     * ended before asserting.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun opensOnHomeAndTheDrawerOpensEachScreen() {
        launch()
        assertTrue(fragment is HomeFragment)
        activity.findViewById<ImageButton>(R.id.fabDrawer).performClick()
        settle()
        assertTrue(sheetY() > 0)
        assertEquals(R.drawable.ic_close, icon())
        activity.findViewById<ImageButton>(R.id.fabDrawer).performClick()
        settle()
        assertEquals(0f, sheetY())
        assertEquals(R.drawable.ic_menu, icon())

        val entries = mapOf(
            R.id.buttonServices to CategoryFragment::class.java, R.id.buttonBecomeMember to MemberFragment::class.java,
            R.id.buttonContactUs to ContactUsFragment::class.java, R.id.buttonOnlineBooking to OnlineBookingFragment::class.java,
            R.id.buttonAboutUs to AboutUsFragment::class.java, R.id.buttonGallery to GalleryFragment::class.java,
            R.id.buttonHome to HomeFragment::class.java)
        for ((button, screen) in entries) {
            activity.findViewById<ImageButton>(R.id.fabDrawer).performClick()
            settle()
            activity.findViewById<View>(button).performClick()
            settle()
            assertEquals(screen, fragment.javaClass)
            // Choosing an entry also closes the drawer.
            assertEquals(0f, sheetY())
            assertEquals(R.drawable.ic_menu, icon())
        }
    }
}
