package com.dorrivan.urecord

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Starts the app the way Android does, under Robolectric (the README's start command; its name
 * keeps it out of `mvn test`): the launcher starts MainActivity with the overlay and camera
 * permissions granted, the service it starts is created and started with that very intent, then
 * the overlay windows are printed with their visible texts and the floating bar is saved as
 * target/urecord-bar.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // NoteView asks for a frame every frame; a paused Choreographer runs them only as time passes.
        ShadowChoreographer.setPaused(true)
        retrofitAnswersOnMainThread()
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val started = shadowOf(app).nextStartedService
        println("MainActivity finishing=${activity.isFinishing}; started ${started.component?.className} (${started.action})")
        Robolectric.buildService(URecordService::class.java, started).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val views = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
        for (view in views.filter { it !== activity.window.decorView }) {
            // WindowManager here only records the views: lay each one out at its wanted size.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val texts = mutableListOf<String>()
            collectTexts(view, texts)
            val name = if (view.sourceLayoutResId != 0) app.resources.getResourceEntryName(view.sourceLayoutResId) else view.javaClass.simpleName
            println("window $name ${view.width}x${view.height}: $texts")
        }
        val bar = views.lastOrNull() ?: return
        try {
            val bitmap = Bitmap.createBitmap(bar.width.coerceAtLeast(1), bar.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            bar.draw(Canvas(bitmap))
            File("target/urecord-bar.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("floating bar saved: target/urecord-bar.png")
        } catch (e: Throwable) {
            println("no PNG: $e")
        }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
