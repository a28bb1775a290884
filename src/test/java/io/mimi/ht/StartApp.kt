/*
 * Walks the app's activity chain screen by screen in one Robolectric test. It resolves the single
 * launcher activity and builds each activity with the intent that started it. It renders each
 * window into a PNG, runs the looper for ten seconds of simulated time, and follows the next
 * started activity. The walk stops when no activity is started or after ten screens.
 */
package io.mimi.ht

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command (`mvn test -Dtest=StartApp`): starts the app from its launcher activity
 * as a phone's launcher would, follows each activity that the app itself starts, and saves a PNG of
 * each screen into target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single fails the run unless the package has exactly one launcher activity.
        val launcher = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        var intent: Intent? = launch.setClassName(launcher.packageName, launcher.name)
        // Deletes screenshots from earlier runs, so the folder holds only this run's files.
        val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
        var count = 0
        while (intent != null && count < 10) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // ++count numbers the files from 1 in visit order, as count-SimpleClassName.png.
            save(activity, File(screens, "${++count}-${cls.simpleName}.png"))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            intent = shadowOf(activity).nextStartedActivity
            println("screen $count: ${cls.simpleName}" + (intent?.let { ", starts ${it.component?.shortClassName}" } ?: ""))
        }
    }

    private fun save(activity: Activity, file: File) {
        val view = activity.window.decorView
        // Native graphics mode makes draw produce real pixels; the size comes from the laid-out
        // decor view.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
