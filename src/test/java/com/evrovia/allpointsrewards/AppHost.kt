/*
 * Runs the app as a user and a device would, all from the test thread: prepareJvm once per JVM,
 * then start, then any number of run, screen and find calls, since current reads the top of a
 * stack that start fills. Each run command acts on the current activity or its top dialog and then
 * calls settle, which idles the main looper and calls followActivities until eight rounds in a row
 * change nothing. followActivities keeps the Started stack in step with what the app starts and
 * finishes and passes results to callers; screen and find walk the same view trees, and screen
 * remembers which toasts and notifications it already printed.
 */
package com.evrovia.allpointsrewards

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.evrovia.allpointsrewards.background.BackgroundWork
import com.evrovia.allpointsrewards.view.dialogs.getDismissCallbacks
import com.evrovia.allpointsrewards.view.dialogs.setActiveDialog
import com.google.android.gms.location.Geofence
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The host's part of running the app under Robolectric as Android would: the Application named in the manifest is
 * already created; [start] launches the manifest's launcher activity, and every activity the app then starts is
 * created in turn, finished ones are closed and their results handed back. [run] does one console line on the
 * running app; [screen] tells what it shows. The device itself (Play services, maps, push token, job scheduler) is the
 * one shadow set that src/test/resources/robolectric.properties names for every run.
 */
class AppHost {
    companion object {
        /**
         * The JVM that runs the app, once before it starts: the device's key store, and a handler that prints an exception
         * no thread catches, as the JVM does with none. The app's analytics (Mixpanel) puts its own handler over the one it
         * finds and, finding none, ends the whole process: on a phone the app's, here every later test's too.
         */
        fun prepareJvm() {
            AndroidKeyStoreProvider.install()
            // Set only when the slot is empty, so a handler already installed stays and a second
            // call changes nothing.
            if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { thread, error ->
                System.err.print("Exception in thread \"${thread.name}\" ")
                error.printStackTrace()
            }
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The last entry is the activity on top; before start the list is empty and current throws
     * NoSuchElementException.
     */
    private val stack = ArrayList<Started>()
    /**
     * Toasts screen has already reported; when the shadow's count grows, screen prints only the
     * newest text and catches up, so a jump from 2 to 4 prints one toast.
     */
    private var toasts = 0
    /**
     * HashSet.add is true only on first sight, so screen prints each notification once.
     */
    private val notified = HashSet<Notification>()

    /** A running activity, the request code its caller started it with (-1: no result wanted), and the results that
     * activities it started handed back while it was covered (Android delivers them when it comes back on top). */
    private class Started(val controller: ActivityController<out Activity>, val requestCode: Int) {
        // (request code, result code, data) triples, delivered in order and cleared once this
        // entry is back on top.
        val results = ArrayList<Triple<Int, Int, Intent?>>()
        fun get(): Activity = controller.get()
    }

    /** The intents the app started that Android would hand to other apps (mail, browser, store), oldest first. */
    val outside = ArrayList<Intent>()

    val current: Activity get() = stack.last().get()

    /**
     * Device state and the app's static dialog and map state are set before any provider or
     * activity runs, so code reading them at startup finds them; the closing settle returns once
     * the first screen is quiet.
     */
    fun start(): AppHost {
        // A device has an id; Robolectric's has none until one is set.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5d1c0a8e2f4b7c93")
        // The user has let the app use location, and the phone's GPS has a fix (in Columbus, Ohio, where the replacement's
        // stores are); PlayServicesShadows hands it out as the fused location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        moveTo(39.9612, -82.9988)
        // An installed app holds the manifest's install-time permissions (INTERNET and the like); the user grants the others.
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        // requestedPermissions is null for a manifest asking none; ACCESS_BACKGROUND_LOCATION is
        // filtered out here and not granted above, so it stays denied.
        shadowOf(app).grantPermissions(*requested.filter { it !in runtimePermissions }.toTypedArray())
        // Android runs the app in its default process, named as its application info says (WorkManager schedules work there only).
        ShadowApplication.setProcessName(app.applicationInfo.processName)
        // The phone is online: its default network is validated (WorkManager's network constraint asks for that).
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // A network with no capabilities gets a fresh set that is then attached, so VALIDATED ends
        // up on it either way.
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The phone has an accelerometer (the shake game listens to it).
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // The list belongs to the class, not this host, so maps from an earlier run in the JVM are
        // dropped before this run adds its own.
        MapsShadows.FakeMap.maps.clear()
        // A new process holds no dialog of the last one (the app shows one error dialog at a time, kept in a static).
        setActiveDialog(null)
        getDismissCallbacks().clear()
        // Android creates the manifest's content providers when the app starts (androidx.startup's starts WorkManager).
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        // providers is null when the manifest declares none; a named class that isn't a
        // ContentProvider fails asSubclass with ClassCastException before the launcher opens.
        app.packageManager.getPackageInfo(app.packageName, flags).providers.orEmpty().forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Throws NoSuchElementException when the package has no launcher activity, leaving the
        // stack empty.
        val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        open(Intent(launcher).setClassName(app, info.name), -1)
        settle()
        return this
    }

    /** The manifest's permissions that Android has the user grant at run time (Robolectric's device knows no protection levels). */
    private val runtimePermissions = setOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    /** The phone's GPS fix moves there; PlayServicesShadows hands it out as the fused location from then on. */
    private fun moveTo(latitude: Double, longitude: Double) =
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude; it.longitude = longitude; it.accuracy = 10f; it.time = System.currentTimeMillis()
        })

    /**
     * Does one line: `tap <id, id#n or text>`, `type <id> <text>` (an EditText's text, a Spinner's entry, a RatingBar's stars),
     * `page <pager id> <n>`, `shake`, `back`, `menu <item id>`, `map`, `enter <id>`, `refresh <id>`, `location <lat>,<lng>`,
     * `geofence enter|exit <fence id>`, `push <key>=<value> ...` or `show`.
     */
    fun run(line: String) {
        // limit = 3 keeps the rest of the line together, so "type input_email a b" types "a b"; an
        // empty line splits to one empty word and acts like show.
        val words = line.trim().split(Regex("\\s+"), limit = 3)
        // A missing third word throws for page, RatingBar and geofence; a Spinner takes the first
        // entry whose shown text equals it, else NoSuchElementException; page counts from 1, so
        // "page pager 1" selects item 0; back goes to the top dialog before the activity; location
        // needs two comma-separated numbers.
        when (words[0]) {
            "tap" -> tap(line.trim().substringAfter(' '))
            "type" -> when (val view = find(words[1])) {
                is Spinner -> view.setSelection((0 until view.count).first { entry(view, it) == words.getOrElse(2) { "" } })
                is RatingBar -> view.rating = words[2].toFloat()
                else -> (view as EditText).setText(words.getOrElse(2) { "" })
            }
            "page" -> (find(words[1]) as ViewPager).currentItem = words[2].toInt() - 1
            "shake" -> shake()
            "back" -> topDialog()?.onBackPressed() ?: current.onBackPressed()
            "menu" -> menu(id(words[1]))
            "map" -> MapsShadows.of(current).clickMap()
            "enter" -> enter(find(words[1]) as TextView)
            "refresh" -> refresh(find(words[1]) as SwipeRefreshLayout)
            "location" -> line.trim().substringAfter(' ').split(',').map { it.trim().toDouble() }.let { (lat, lng) -> moveTo(lat, lng) }
            "geofence" -> geofence(words[1], words[2])
            "push" -> push(line.trim().substringAfter(' ', ""))
            "show", "" -> Unit
            else -> println("unknown command: $line")
        }
        settle()
    }

    /** Taps a view (its clickable ancestor, or the row of a list it stands in), else a notification or a map marker's info window. */
    private fun tap(key: String) {
        // With no shown match, the last listed notification whose title equals the key has its
        // content intent sent, else the last listed map of the current activity with a marker
        // title containing the key gets the info window click; with neither, find's
        // IllegalArgumentException is rethrown.
        val view = runCatching { find(key) }.getOrElse { error ->
            notifications().lastOrNull { title(it) == key }?.let { return it.contentIntent.send() }
            val map = MapsShadows.FakeMap.maps.lastOrNull { it.activity === current && it.markers.any { m -> m.title.orEmpty().contains(key) } }
            return map?.clickInfoWindow(key) ?: throw error
        }
        var at: View = view
        // Climbs to the nearest clickable ancestor; an AdapterView met first means the view is
        // inside a list row, so that row, its direct child, gets an item click instead. With no
        // clickable ancestor the view itself is clicked.
        while (!at.isClickable) {
            val parent = at.parent as? View ?: break
            if (parent is AdapterView<*>) {
                parent.performItemClick(at, parent.getPositionForView(at), parent.getItemIdAtPosition(parent.getPositionForView(at)))
                return
            }
            at = parent
        }
        val target = if (at.isClickable) at else view
        // A disabled target throws IllegalStateException naming the key; list item clicks above
        // skip this check.
        check(target.isEnabled) { "'$key' is disabled" }
        target.performClick()
    }

    /** The keyboard's action key on a text field: the field's IME action (Done where it names none). */
    private fun enter(field: TextView) =
        field.onEditorAction((field.imeOptions and EditorInfo.IME_MASK_ACTION).takeIf { it != EditorInfo.IME_ACTION_UNSPECIFIED } ?: EditorInfo.IME_ACTION_DONE)

    /** A swipe down on a pull-to-refresh layout: it shows its spinner and tells its refresh listener. */
    private fun refresh(layout: SwipeRefreshLayout) {
        // The listener has no getter, so it is read from the private mListener field; setting
        // isRefreshing in code calls no listener, hence onRefresh by hand.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
        layout.isRefreshing = true
        checkNotNull(listener as SwipeRefreshLayout.OnRefreshListener?) { "no refresh listener" }.onRefresh()
    }

    /** Play services reports a transition of a registered fence at the device's fix; the services its receiver starts run. */
    private fun geofence(kind: String, fenceId: String) {
        // Any word but enter or exit fails requireNotNull with IllegalArgumentException.
        val transition = mapOf("enter" to Geofence.GEOFENCE_TRANSITION_ENTER, "exit" to Geofence.GEOFENCE_TRANSITION_EXIT)
        val fix = app.getSystemService(LocationManager::class.java).getLastKnownLocation(LocationManager.GPS_PROVIDER)!!
        PlayServicesShadows.Geofencing.report(fenceId, requireNotNull(transition[kind]) { "geofence enter or exit" }, fix)
        // Settling first runs the receiver's main-thread work, which starts the services;
        // runStartedServices then runs them, and run settles again afterwards.
        settle()
        BackgroundWork.runStartedServices()
    }

    /** A push message (`key=value` pairs, a value may hold spaces) handed to the app's messaging service on Firebase's thread. */
    private fun push(pairs: String) {
        // The app's service for the MESSAGING_EVENT action; first() throws when the app declares
        // none.
        val handler = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val type = Class.forName(app.packageManager.queryIntentServices(handler, 0).first().serviceInfo.name)
        val service = Robolectric.buildService(type.asSubclass(FirebaseMessagingService::class.java)).create().get()
        val message = RemoteMessage.Builder("000000000000@gcm.googleapis.com").setMessageId("m${System.nanoTime()}").apply {
            // Splits only at whitespace followed by a key and '=', so "title=Hello there body=Hi"
            // gives title "Hello there" and body "Hi"; pieces without '=' are dropped.
            pairs.split(Regex("\\s+(?=[^\\s=]+=)")).filter { it.contains('=') }.forEach { addData(it.substringBefore('='), it.substringAfter('=')) }
        }.build()
        BackgroundWork.offMain { service.onMessageReceived(message) }
    }

    /**
     * The shown text when the adapter's view, asked for with none to reuse, is a TextView;
     * otherwise the item's toString.
     */
    private fun entry(spinner: Spinner, position: Int): String =
        (spinner.adapter.getView(position, null, spinner) as? TextView)?.text?.toString() ?: spinner.getItemAtPosition(position).toString()

    /** Shakes the phone: a few strong accelerometer readings, as a hand gives. */
    private fun shake() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accelerometer = app.getSystemService(SensorManager::class.java).getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // Three readings back to back, each (28, -24, 9.8), a vector about 38.2 long since 28² +
        // 24² + 9.8² ≈ 1456; every registered accelerometer listener gets all three.
        repeat(3) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(floatArrayOf(28f, -24f, 9.8f)).setTimestamp(System.nanoTime()).build())
        }
    }

    /** Lets the main looper and the background work settle, then follows started and finished activities. */
    fun settle() {
        // Each round advances the main looper's clock 100 ms and runs what falls due, steps
        // scrolls, follows activities and sleeps 40 ms of real time for other threads. A change, a
        // busy looper or working() resets the count, so settling takes eight quiet rounds in a row
        // (800 ms of looper time); after 40 s of real time it returns anyway.
        val looper = shadowOf(Looper.getMainLooper())
        var quiet = 0
        val deadline = System.nanoTime() + Duration.ofSeconds(40).toNanos()
        while (quiet < 8 && System.nanoTime() < deadline) {
            looper.idleFor(Duration.ofMillis(100))
            // Robolectric draws no frames, and a frame is what moves a scroll along (a pager turning to a tapped tab).
            stack.lastOrNull()?.get()?.window?.decorView?.let { decor -> views(decor).forEach { it.computeScroll() } }
            val moved = followActivities()
            Thread.sleep(40)
            quiet = if (moved || !looper.isIdle || working()) 0 else quiet + 1
        }
    }

    /**
     * The app still works off the main thread (a fetch, a query, a job, the backend answering it), or has work timed on
     * one (an Rx delay, an app's java.util.Timer). A thread in a native read or poll is RUNNABLE to the JVM but only waits for
     * input (the test runner's console, a selector): that is not work, unless it waits on a socket for a call's answer.
     */
    private fun working(): Boolean = Thread.getAllStackTraces().any { (thread, frames) ->
        thread !== Thread.currentThread() && thread.name !in idleThreads && when (thread.state) {
            // RUNNABLE counts unless the top frame is a native method whose name matches waits, as
            // a blocked native read does; a NioSocketImpl frame anywhere still counts, since a
            // call awaiting its answer also blocks in a native read. A thread with no frames
            // doesn't count.
            Thread.State.RUNNABLE -> frames.firstOrNull()?.let { !(it.isNativeMethod && waits.containsMatchIn(it.methodName)) } == true ||
                frames.any { it.className == "sun.nio.ch.NioSocketImpl" }   // a call waiting for its answer
            // && binds tighter than ||: a timed wait counts only for a Timer- thread inside
            // TimerThread or an RxComputation thread with a DelayedWorkQueue frame; other sleepers
            // and every WAITING or BLOCKED thread don't hold settle back.
            Thread.State.TIMED_WAITING -> thread.name.startsWith("Timer-") && frames.any { it.className == "java.util.TimerThread" } ||
                thread.name.startsWith("RxComputation") && frames.any { it.className.endsWith("DelayedWorkQueue") }
            else -> false
        }
    }

    /**
     * Case-insensitive and found anywhere in the name, so socketRead0 and readBytes both match.
     */
    private val waits = Regex("(?i)read|poll|accept|select|wait")

    private val idleThreads = setOf("Reference Handler", "Signal Dispatcher", "Notification Thread", "Common-Cleaner", "Finalizer",
        "Attach Listener")

    /** Title, visible texts of the current screen and its dialogs, and any new toast. */
    fun screen(): String {
        // Header from the current activity's simple class name and title, then its texts in tree
        // order, markers, dialogs, new notifications and the newest toast.
        val out = StringBuilder("== ${current.javaClass.simpleName}: ${current.title}\n")
        describe(current.window.decorView, out)
        MapsShadows.FakeMap.maps.filter { it.activity === current }.flatMap { it.markers }.forEach {
            out.append("(marker) ${it.title.orEmpty()} | ${it.snippet.orEmpty()} | ${it.position.latitude},${it.position.longitude}\n")
        }
        shownDialogs().forEach { dialog ->
            out.append("-- dialog\n")
            dialog.window?.decorView?.let { describe(it, out) }
        }
        // filter with add both selects and records, so a notification shows in one screen only.
        notifications().filter { notified.add(it) }.forEach { out.append("-- notification: ${title(it)} | ${it.extras.getCharSequence(Notification.EXTRA_TEXT) ?: ""}\n") }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            out.append("-- toast: ${ShadowToast.getTextOfLatestToast()}\n")
        }
        return out.toString()
    }

    /** The notifications the app shows in the status bar. */
    private fun notifications(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun title(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /** The shown view with that id (`id#n`: the n-th shown one, from 1), or the view showing that text. */
    fun find(key: String): View {
        // The top dialog's tree comes first, so a match there wins over the activity beneath.
        val roots = listOfNotNull(topDialog()?.window?.decorView, current.window.decorView)
        val byId = app.resources.getIdentifier(key.substringBefore('#'), "id", app.packageName)
        // "save#2" gives 2, a key with no '#' gives 1, and "save#x" gives null, which like an
        // unknown name (byId 0) goes straight to the text search.
        val nth = key.substringAfter('#', "1").toIntOrNull()
        // Only views on screen count, in tree order across both roots, so "row#3" is the third one
        // shown.
        if (byId != 0 && nth != null) roots.flatMap { root -> views(root).filter { it.id == byId && onScreen(it) }.toList() }
            .getOrNull(nth - 1)?.let { return it }
        for (root in roots) findText(root, key)?.let { return it }
        // screen() records what it prints, so building this message also marks new notifications
        // and toasts as already shown.
        throw IllegalArgumentException("nothing shown matches '$key' on ${screen()}")
    }

    private fun id(name: String): Int = app.resources.getIdentifier(name, "id", app.packageName)
        .also { require(it != 0) { "no id $name" } }

    private fun menu(itemId: Int) {
        val decor = current.window.decorView
        // An item in a navigation drawer is performed there and every drawer is closed; any other
        // id goes to the options menu through Robolectric, which reports whether it was handled.
        val drawer = views(decor).filterIsInstance<NavigationView>().firstOrNull { it.menu.findItem(itemId) != null }
        if (drawer != null) {
            drawer.menu.performIdentifierAction(itemId, 0)
            views(decor).filterIsInstance<DrawerLayout>().forEach { it.closeDrawers() }
        } else if (!shadowOf(current).clickMenuItem(itemId)) {
            println("menu item not handled")
        }
    }

    private fun open(intent: Intent, requestCode: Int) {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(type, intent)
        // An activity started for a result knows its caller, as on Android (Robolectric leaves it null).
        if (requestCode >= 0) stack.lastOrNull()?.let { shadowOf(controller.get()).setCallingActivity(it.get().componentName) }
        stack += Started(controller.setup(), requestCode)
    }

    private fun followActivities(): Boolean {
        var moved = false
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            // Robolectric files each start twice, with its request code in the second list (-1 for a plain start).
            val requestCode = stack.lastOrNull()?.let { shadowOf(it.get()).nextStartedActivityForResult?.requestCode } ?: -1
            // Starts aimed at another package or at no component leave the stack untouched.
            if (next.component?.packageName != app.packageName || next.component == null) {
                println("-> outside the app: ${next.action} ${next.dataString ?: ""}")
                outside += next
                continue
            }
            val top = stack.lastOrNull()
            // singleTop also covers any manifest launch mode other than standard, so singleTask
            // and singleInstance activities on top get onNewIntent too.
            if (top != null && top.get().componentName == next.component && singleTop(next)) {
                top.controller.newIntent(next)   // a singleTop activity on top gets the intent in onNewIntent
                moved = true
                continue
            }
            top?.controller?.pause()?.stop()
            open(next, requestCode)
            moved = true
        }
        // A finished activity under the top one was stopped when it was covered: it is destroyed, and its result waits
        // for its caller to come back on top.
        stack.dropLast(1).filter { it.get().isFinishing }.forEach { done ->
            val index = stack.indexOf(done)
            // index is read before removal, so index - 1 is the caller beneath; dropLast copies,
            // so removing inside forEach is allowed. With A, B, C and B finishing, B's result goes
            // into A's list and C stays on top; a finished bottom entry has no caller and hands
            // nothing back.
            stack.remove(done)
            handBack(done, stack.getOrNull(index - 1))
            done.controller.destroy()
            moved = true
        }
        // The last entry is never popped, so current stays valid even if the only activity
        // finishes. The caller restarts, gets its waiting results in order, then resumes, as
        // Android calls onActivityResult before onResume.
        while (stack.size > 1 && current.isFinishing) {
            val done = stack.removeAt(stack.size - 1)
            done.controller.pause().stop().destroy()
            val caller = stack.last()
            handBack(done, caller)
            caller.controller.restart()
            // runCatching keeps one failing delivery from stopping the rest.
            caller.results.forEach { (code, result, data) -> runCatching { shadowOf(caller.get()).callOnActivityResult(code, result, data) } }
            caller.results.clear()
            caller.controller.resume()
            moved = true
        }
        return moved
    }

    private fun handBack(done: Started, caller: Started?) {
        // A plain start (-1) or a missing caller hands nothing back; otherwise the result code and
        // intent come from what the finished activity set.
        if (done.requestCode < 0 || caller == null) return
        val result = shadowOf(done.get())
        caller.results += Triple(done.requestCode, result.resultCode, result.resultIntent)
    }

    /**
     * Infix and binds tighter than !=, so the masked flag is what gets tested; the launch mode is
     * read from the manifest.
     */
    private fun singleTop(intent: Intent) = intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 ||
        app.packageManager.getActivityInfo(intent.component!!, 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE

    private fun topDialog(): Dialog? = shownDialogs().lastOrNull()

    /** The dialogs showing over the current activity (a finished activity's dialogs went with its window). */
    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { dialog ->
        var context = dialog.context
        // A dialog's context may wrap the activity, so wrappers are peeled off until an Activity
        // or an unwrapped context remains.
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        dialog.isShowing && context === current
    }

    private fun describe(root: View, out: StringBuilder) {
        for (view in views(root)) {
            // Robolectric draws no page, so a WebView keeps no size: shown is enough.
            if (view !is TextView && view !is WebView || !(if (view is WebView) view.isShown else onScreen(view))) continue
            // A fully transparent view shows nothing.
            if (generateSequence(view) { it.parent as? View }.any { it.alpha == 0f }) continue
            // Ids made at run time have no resource entry; the lookup throws and the line prints
            // without a name.
            val name = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            // CompoundButton is a TextView, so its branch must stay above the TextView one to get
            // its on/off mark; an empty EditText prints its hint in parentheses, and a WebView its
            // last loaded URL or data.
            val text = when (view) {
                is WebView -> shadowOf(view).let { it.lastLoadedUrl ?: it.lastLoadDataWithBaseURL?.data ?: it.lastLoadData?.data }.orEmpty()
                is CompoundButton -> "${view.text ?: ""} (${if (view.isChecked) "on" else "off"})"
                is TextView -> view.text?.toString().orEmpty().ifEmpty { if (view is EditText) "(${view.hint ?: ""})" else "" }
                else -> ""
            }
            // Blank texts print nothing; line breaks become spaces, the form findText compares
            // against.
            if (text.isNotBlank()) out.append(if (name != null) "[$name] " else "").append(text.replace('\n', ' ')).append('\n')
        }
    }

    /** Shown and not clipped away (a pager's other pages, rows scrolled out of a list). */
    private fun onScreen(view: View) = view.isShown && view.getGlobalVisibleRect(Rect())

    /**
     * Depth-first, parent before children, and lazy, so a search stops walking at its first match.
     */
    private fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    /** A shown text as the screen prints it (line breaks as spaces). */
    private fun findText(root: View, text: String): View? = views(root)
        .firstOrNull { it is TextView && onScreen(it) && it.text?.toString()?.replace('\n', ' ') == text }
}
