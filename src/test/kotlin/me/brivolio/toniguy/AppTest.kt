/*
 * Each test starts with an empty cart and an empty category cache. A mock server on port 8089 logs
 * every request in requests. It answers from routes by path, with the query stripped, or else with
 * a JSON 404 error. A test sets routes, calls launch to build MainActivity, and drives the screens
 * through click, openFromDrawer and the dialog helpers. It calls idle or waitUntil so that posted
 * work and network replies land before asserting. The fragment, view and row helpers read the
 * navigation host's current screen on every call, so they follow each navigation.
 */
package me.brivolio.toniguy

import android.os.Looper
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import me.brivolio.toniguy.api.ApiServiceManager
import me.brivolio.toniguy.cart.MyInstanceDB
import me.brivolio.toniguy.ui.MainActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.LinkedBlockingQueue

/**
 * Base of the app's tests: the app as its users start it (MyApp, MainActivity) against a
 * MockWebServer on the address of the app's settings, which answers by path from [routes].
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = MockWebServer()
    val routes = HashMap<String, MockResponse>()
    /**
     * A thread-safe queue, because the dispatcher adds from the server's threads while the test
     * reads on the main thread.
     */
    val requests = LinkedBlockingQueue<RecordedRequest>()
    lateinit var activity: MainActivity

    @Before
    fun startServer() {
        // The cart is reached statically, so without this it would keep items from the previous
        // test.
        MyInstanceDB.getCartItems().clear()
        clearCategoryCache()
        // The home screen asks for categories at launch, so this default route is set before any
        // test launches; a test can overwrite it.
        routes["/api/category"] = json(CATEGORIES)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                // Example: /api/order?products%5B%5D=101 is looked up as /api/order; a path with
                // no route gets the JSON 404 body.
                return routes[request.path.substringBefore('?')] ?: json("""{"error":"not found","code":404}""", 404)
            }
        }
        // The fixed port has to match the address in the app's settings that the services are
        // built on.
        server.start(8089)
    }

    /**
     * Sets ApiServiceManager's private previouslyLoaded field to null through reflection, so the
     * next category load goes to the server again.
     */
    fun clearCategoryCache() =
        ApiServiceManager::class.java.getDeclaredField("previouslyLoaded").apply { isAccessible = true }.set(ApiServiceManager, null)

    /** Presses a MaterialDialog's positive button. */
    fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        idle()
    }

    @After
    fun stopServer() = server.shutdown()

    fun json(body: String, code: Int = 200): MockResponse = MockResponse().setResponseCode(code).setBody(body)

    fun launch(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * Runs the tasks queued on the paused main looper, so that clicks and posted work take effect
     * before the assertions.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, as network replies come back. */
    fun waitUntil(condition: () -> Boolean) {
        // Ten seconds of wall time, because replies come over real sockets and their time passes
        // outside the looper.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // The short sleep gives the server and networking threads time to deliver before the
            // next idle.
            Thread.sleep(20)
        }
    }

    /**
     * Read again on each access, so it reflects the latest navigation; it throws if the host has
     * no primary screen.
     */
    val fragment: Fragment
        get() = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /** Opens a screen from the drawer, as a user does: the drawer button, then the entry. */
    fun openFromDrawer(entry: Int) {
        activity.findViewById<View>(R.id.fabDrawer).performClick()
        activity.findViewById<View>(entry).performClick()
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun dialogTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** The row of a list at a position, once the list has laid it out. */
    fun row(list: Int, position: Int): View {
        val recycler = view<RecyclerView>(list)
        // A test RecyclerView has no size of its own, so it is measured and laid out in a 320 by
        // 2000 box before a holder is asked for. A row outside that box gives null and fails the
        // !!.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 320, 2000)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    companion object {
        /**
         * Two products priced 450.5 and 899.99; the first has an HTML-escaped description.
         */
        const val PRODUCTS = """{"data":[{"id":101,"number":1,"title":"Men's Cut","description":"&lt;b&gt;Classic&lt;/b&gt; CUT",
            "full_image":"","thumb_image":"","price":450.5},{"id":102,"number":2,"title":"Shave","description":"Razor",
            "full_image":"","thumb_image":"","price":899.99}]}"""
        const val CATEGORIES = """{"data":[{"id":1,"number":1,"name":"Haircut","description":"Cuts","full_image":"","thumb_image":""},
            {"id":2,"number":2,"name":"Colour","description":"Dye","full_image":"","thumb_image":""}]}"""

        /** Every text a view and its children show. */
        fun texts(view: View): List<String> = when {
            // Hidden and gone views are skipped with their children, and blank texts are dropped,
            // so the list holds only what a user would read.
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
