package hu.calreno.dkp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import hu.calreno.dkp.presentation.onboard.OnboardingActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the app as Android does, from the launcher or from the intent
 * given as -Dstart.intent (an intent: URI, or a link that SplashActivity receives as a VIEW intent),
 * prints the screen it reaches and writes target/start.png. Without an intent it checks that a first
 * start reaches onboarding.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : AppTest() {

    @Test
    fun start() {
        val given = System.getProperty("start.intent")
        val screen = when {
            given.isNullOrBlank() -> startApp()
            given.startsWith("intent:") -> startApp(Intent.parseUri(given, Intent.URI_INTENT_SCHEME))
            else -> startApp(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(given)))
        }
        println("Screen: ${screen.javaClass.name}")
        shownTexts().forEach { println("  $it") }
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
        if (given.isNullOrBlank()) assertEquals(OnboardingActivity::class.java, screen.javaClass)
    }
}
