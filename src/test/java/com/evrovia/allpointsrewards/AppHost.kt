package com.evrovia.allpointsrewards

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The host's part of running the app under Robolectric as Android would: the Application named in the manifest is
 * already created; [start] launches the manifest's launcher activity, and every activity the app then starts is
 * created in turn, finished ones are closed and their results handed back. [run] does one console line on the
 * running app; [screen] tells what it shows.
 */
class AppHost {
    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var toasts = 0

    /** The intents the app started that Android would hand to other apps (mail, browser, store), oldest first. */
    val outside = ArrayList<Intent>()

    val current: Activity get() = stack.last().get()

    fun start(): AppHost {
        // A device has an id; Robolectric's has none until one is set.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5d1c0a8e2f4b7c93")
        // The user has let the app use location, and the phone's GPS has a fix (in Columbus, Ohio, where the replacement's
        // stores are); PlayServicesShadows hands it out as the fused location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.9612; longitude = -82.9988; accuracy = 10f; time = System.currentTimeMillis()
        })
        // Android runs the app in its default process, named as its application info says (WorkManager schedules work there only).
        ShadowApplication.setProcessName(app.applicationInfo.processName)
        // The phone is online: its default network is validated (WorkManager's network constraint asks for that).
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Android creates the manifest's content providers when the app starts (androidx.startup's starts WorkManager).
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        app.packageManager.getPackageInfo(app.packageName, flags).providers.orEmpty().forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        open(Intent(launcher).setClassName(app, info.name))
        settle()
        return this
    }

    /** Does one line: `tap <id or text>`, `type <id> <text>`, `back`, `menu <item id>` or `show`. */
    fun run(line: String) {
        val words = line.trim().split(Regex("\\s+"), limit = 3)
        when (words[0]) {
            "tap" -> line.trim().substringAfter(' ').let { key -> find(key).also { check(it.isEnabled) { "'$key' is disabled" } }.performClick() }
            "type" -> (find(words[1]) as EditText).setText(words.getOrElse(2) { "" })
            "back" -> topDialog()?.onBackPressed() ?: current.onBackPressed()
            "menu" -> menu(id(words[1]))
            "show", "" -> Unit
            else -> println("unknown command: $line")
        }
        settle()
    }

    /** Lets the main looper and the background work settle, then follows started and finished activities. */
    fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        var quiet = 0
        val deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos()
        while (quiet < 25 && System.nanoTime() < deadline) {
            looper.idleFor(Duration.ofMillis(100))
            // Robolectric draws no frames, and a frame is what moves a scroll along (a pager turning to a tapped tab).
            stack.lastOrNull()?.get()?.window?.decorView?.let { decor -> views(decor).forEach { it.computeScroll() } }
            val moved = followActivities()
            Thread.sleep(40)
            quiet = if (moved || !looper.isIdle || working()) 0 else quiet + 1
        }
    }

    /** The app still works off the main thread (a fetch, a query, a job): a thread of its runs, other than the JVM's and the backend's. */
    private fun working(): Boolean = Thread.getAllStackTraces().keys.any {
        it !== Thread.currentThread() && it.state == Thread.State.RUNNABLE && it.name !in idleThreads && !it.name.startsWith("stub-backend")
    }

    private val idleThreads = setOf("Reference Handler", "Signal Dispatcher", "Notification Thread", "Common-Cleaner", "Finalizer",
        "Attach Listener", "HTTP-Dispatcher")

    /** Title, visible texts of the current screen and its dialogs, and any new toast. */
    fun screen(): String {
        val out = StringBuilder("== ${current.javaClass.simpleName}: ${current.title}\n")
        describe(current.window.decorView, out)
        shownDialogs().forEach { dialog ->
            out.append("-- dialog\n")
            dialog.window?.decorView?.let { describe(it, out) }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            out.append("-- toast: ${ShadowToast.getTextOfLatestToast()}\n")
        }
        return out.toString()
    }

    fun find(key: String): View {
        val roots = listOfNotNull(topDialog()?.window?.decorView, current.window.decorView)
        val byId = app.resources.getIdentifier(key, "id", app.packageName)
        for (root in roots) {
            (if (byId != 0) root.findViewById<View>(byId) else null)?.let { if (onScreen(it)) return it }
            findText(root, key)?.let { return it }
        }
        throw IllegalArgumentException("nothing shown matches '$key' on ${current.javaClass.simpleName}")
    }

    private fun id(name: String): Int = app.resources.getIdentifier(name, "id", app.packageName)
        .also { require(it != 0) { "no id $name" } }

    private fun menu(itemId: Int) {
        val decor = current.window.decorView
        val drawer = views(decor).filterIsInstance<NavigationView>().firstOrNull { it.menu.findItem(itemId) != null }
        if (drawer != null) {
            drawer.menu.performIdentifierAction(itemId, 0)
            views(decor).filterIsInstance<DrawerLayout>().forEach { it.closeDrawers() }
        } else if (!shadowOf(current).clickMenuItem(itemId)) {
            println("menu item not handled")
        }
    }

    private fun open(intent: Intent) {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack += Robolectric.buildActivity(type, intent).setup()
    }

    private fun followActivities(): Boolean {
        var moved = false
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            if (next.component?.packageName != app.packageName || next.component == null) {
                println("-> outside the app: ${next.action} ${next.dataString ?: ""}")
                outside += next
                continue
            }
            val top = stack.lastOrNull()
            if (top != null && top.get().componentName == next.component && singleTop(next)) {
                top.newIntent(next)   // a singleTop activity on top gets the intent in onNewIntent
                moved = true
                continue
            }
            top?.pause()?.stop()
            open(next)
            moved = true
        }
        // A finished activity under the top one was stopped when it was covered: it is only destroyed.
        stack.dropLast(1).filter { it.get().isFinishing }.forEach { stack.remove(it); it.destroy(); moved = true }
        while (stack.size > 1 && current.isFinishing) {
            val done = stack.removeAt(stack.size - 1)
            val result = shadowOf(done.get())
            done.pause().stop().destroy()
            stack.last().let { caller ->
                runCatching { shadowOf(caller.get()).receiveResult(done.intent, result.resultCode, result.resultIntent) }
                caller.restart().resume()
            }
            moved = true
        }
        return moved
    }

    private fun singleTop(intent: Intent) = intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 ||
        app.packageManager.getActivityInfo(intent.component!!, 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE

    private fun topDialog(): Dialog? = shownDialogs().lastOrNull()

    /** The dialogs showing over the current activity (a finished activity's dialogs went with its window). */
    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { dialog ->
        var context = dialog.context
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        dialog.isShowing && context === current
    }

    private fun describe(root: View, out: StringBuilder) {
        for (view in views(root)) {
            if (view !is TextView || !onScreen(view)) continue
            val name = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            val text = view.text?.toString().orEmpty().ifEmpty { if (view is EditText) "(${view.hint ?: ""})" else "" }
            if (text.isNotBlank()) out.append(if (name != null) "[$name] " else "").append(text.replace('\n', ' ')).append('\n')
        }
    }

    /** Shown and not clipped away (a pager's other pages, rows scrolled out of a list). */
    private fun onScreen(view: View) = view.isShown && view.getGlobalVisibleRect(Rect())

    private fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    private fun findText(root: View, text: String): View? = views(root)
        .firstOrNull { it is TextView && onScreen(it) && it.text?.toString() == text }
        ?.let { clickableAncestor(it) }

    private fun clickableAncestor(view: View): View {
        var at: View? = view
        while (at != null && !at.isClickable) at = at.parent as? View
        return at ?: view
    }
}
