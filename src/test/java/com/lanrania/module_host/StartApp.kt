/*
 * The start method drives everything in turn: an optional drive folder is attached first, the
 * launch intent is turned into an activity, and each intent that activity starts feeds the next
 * loop turn. The first screen that starts nothing within 20 seconds, together with a dialog if one
 * is showing, is what gets printed and drawn. The screen size comes from the qualifiers, 360 by
 * 760 dp at xxhdpi, so 1080 by 2280 px, and native graphics mode lets views draw real pixels.
 */
package com.lanrania.module_host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vellevio.module_usb_read_write.StandInDrive
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

/**
 * Not a test (surefire does not pick it up by name): the README's start command. It attaches a stand-in USB
 * drive backed by the folder given as -Dstart.drive, launches the manifest's launcher activity, follows each
 * screen the app opens by itself until it settles, then prints the visible texts and saves a screenshot
 * (-Dstart.screenshot, default target/start-screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MsApplication::class, qualifiers = "w360dp-h760dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // A missing or blank -Dstart.drive property attaches no drive.
        System.getProperty("start.drive")?.takeIf { it.isNotBlank() }?.let { attachDrive(File(it).absoluteFile) }
        val app = RuntimeEnvironment.getApplication()
        // The intent comes from the manifest's launcher entry; the !! ends the run if the package
        // has none.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            println("[start] screen: ${type.simpleName}")
            val current = activity
            // current is a fixed copy of the var for the lambda; the loop ends at the first screen
            // that starts nothing within 20 seconds.
            if (!runAppUntil(20_000) { shadowOf(current).peekNextStartedActivity() != null }) break
            intent = shadowOf(current).nextStartedActivity
        }
        // The activity's window comes first, so its size sets the screenshot size; a dialog counts
        // only while it is showing.
        val windows = listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
        windows.forEach { root -> texts(root).forEach { println("[start] text: $it") } }
        val file = File(System.getProperty("start.screenshot") ?: "target/start-screen.png").absoluteFile
        screenshot(windows, file)
        println("[start] screenshot: $file")
    }

    private fun attachDrive(folder: File) {
        // The given folder is linked into a new temporary directory under a fixed device name, and
        // the drive object is built on that directory before it is attached.
        val root = Files.createTempDirectory("usb-drives").toFile()
        val drive = StandInDrive(root)
        val device = File(root, "dev_bus_usb_001_001")
        Files.createSymbolicLink(device.toPath(), folder.toPath())
        drive.attach(1)
        println("[start] USB drive: $folder")
    }

    /**
     * Depth-first in child order: a view that is not shown is skipped with its whole subtree, and
     * blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(windows: List<View>, file: File) {
        val screen = windows.first()
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEach { window ->
            canvas.save()
            // Each window is centred on the first one: a dialog 300 px wide on the 1080 px screen
            // is drawn at x = (1080 - 300) / 2 = 390.
            canvas.translate((screen.width - window.width) / 2f, (screen.height - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
        }
        // The parent folders are made first, so a path into a missing folder still works; the
        // quality value of 100 has no effect on PNG output.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
