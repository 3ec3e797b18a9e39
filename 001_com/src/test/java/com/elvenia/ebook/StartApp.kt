package com.elvenia.ebook

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.elvenia.ebook.ui.activity.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app here, doing the host's part under Robolectric and no more: MainActivity is started
 * as the launcher (through the manifest's Application) and kept resumed, its screen is written to
 * the PNG named by -Dapp.screenshot, and the texts shown are printed. -Dapp.book hands a book file
 * to the app as the launch intent's data. Not part of the test suite; the README says how to run it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<App>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("app.book")?.takeIf { it.isNotBlank() }?.let { launch.data = Uri.fromFile(File(it).absoluteFile) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        waitUntil { activity.viewModel.isReady.value }
        val deadline = System.currentTimeMillis() + 3_000
        waitUntil { System.currentTimeMillis() > deadline }
        compose.waitForIdle()

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.WHITE); root.draw(this) }
        val png = File(System.getProperty("app.screenshot", "target/main-screen.png")).absoluteFile
        png.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen (${bitmap.width}x${bitmap.height}) written to $png")

        println("Texts shown:")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { printTexts(it) }
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  $it") }
        node.children.forEach { printTexts(it) }
    }
}
