package me.brivolio.toniguy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import java.time.Duration
import java.net.Socket
import androidx.navigation.Navigation
import me.brivolio.toniguy.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): starts the shop API stand-in of stubs/ unless it already runs, then the app
 * as its host does (MyApp and MainActivity from the manifest), prints the texts on the screen and
 * saves it as target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        val server = if (runCatching { Socket("127.0.0.1", 8089).close() }.isSuccess) null
        else ProcessBuilder("python3", "stubs/shop_server.py").inheritIO().start().also { Thread.sleep(1500) }
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
            val screen = activity.window.decorView
            val label = Navigation.findNavController(activity, R.id.navHostFragment).currentDestination?.label
            val texts = AppTest.texts(activity.findViewById(R.id.topBar)) + AppTest.texts(activity.findViewById(R.id.myFragmentContainer))
            println("The screen shows $label: " + texts.joinToString(" | "))
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/screen.png")
        } finally {
            server?.destroy()
        }
    }
}
