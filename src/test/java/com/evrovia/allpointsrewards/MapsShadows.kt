/*
 * Replaces SupportMapFragment and MapView so that a map request hands the callback a GoogleMap
 * whose delegate is a dynamic proxy, FakeMap. FakeMap records the markers added and the listeners
 * the app sets. Each marker gets its own proxy that answers title, snippet, position, id and tag
 * from its MarkerOptions. Every new FakeMap joins a shared list; of picks the latest one for an
 * activity, and tests then fire the app's own listeners through clickMap or clickInfoWindow. Calls
 * the fake does not handle return zero, false, null or a generic interface proxy.
 */
package com.evrovia.allpointsrewards

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowViewGroup
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Google Maps, which needs the Play services' map renderer a phone has and Robolectric's device lacks (named in
 * robolectric.properties for every run): every map fragment and map view is handed a map that keeps its markers and listeners, so
 * a test can tap the map or a marker's info window as a user would ([of]).
 */
object MapsShadows {
    @Implements(SupportMapFragment::class)
    class MapFragment {
        @RealObject private lateinit var fragment: SupportMapFragment
        /**
         * Kept across getMapAsync calls, so a repeated request reuses one FakeMap and its markers.
         */
        private var map: FakeMap? = null
        /**
         * fragment.activity is null while the fragment is detached. The map is then recorded with
         * no activity, and of cannot find it.
         */
        @Implementation fun getMapAsync(callback: OnMapReadyCallback) { map = FakeMap.deliver(fragment.activity, callback, map) }

        /** The map's own view (a renderer draws it; without one the library shows its "no Play services" text). */
        @Implementation fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View = FrameLayout(inflater.context)
    }

    @Implements(MapView::class)
    class MapViewShadow : ShadowViewGroup() {
        @RealObject private lateinit var view: MapView
        private var map: FakeMap? = null
        /**
         * The view's context may be a wrapper; deliver unwraps it down to the Activity.
         */
        @Implementation fun getMapAsync(callback: OnMapReadyCallback) { map = FakeMap.deliver(view.context, callback, map) }

        /** The renderer would draw into the view; without one the library adds its "no Play services" text. */
        @Implementation fun onCreate(state: Bundle?) = Unit
    }

    /** The latest map shown on [activity]. */
    fun of(activity: Activity): FakeMap = checkNotNull(FakeMap.maps.lastOrNull { it.activity === activity }) { "no map shown" }

    /**
     * One instance per delivered map; it receives every call the GoogleMap makes on its delegate.
     */
    class FakeMap(val activity: Activity?) : InvocationHandler {
        val markers = ArrayList<MarkerOptions>()
        /**
         * Maps each MarkerOptions to the proxy returned for it, so clickInfoWindow hands the
         * listener the same object the map got back from addMarker.
         */
        private val added = HashMap<MarkerOptions, Any>()
        /**
         * Keyed by the setter's method name. A later call with the same name replaces the stored
         * listener, and a null argument stores null, which makes the click methods fail their
         * checkNotNull.
         */
        private val listeners = HashMap<String, Any?>()
        val map = GoogleMap(proxy(IGoogleMapDelegate::class.java, this))

        fun clickMap() {
            val listener = checkNotNull(listeners["setOnMapClickListener"]) { "the map has no click listener" }
            // The tap always lands at LatLng(0.0, 0.0), so a listener that reads the position
            // always sees that point.
            listener.javaClass.getMethod("onMapClick", LatLng::class.java).apply { isAccessible = true }.invoke(listener, LatLng(0.0, 0.0))
        }

        /** Taps the info window of the marker whose title is [title] (or contains it). */
        fun clickInfoWindow(title: String) {
            // first() takes the earliest marker that matches either way, so an exact title does
            // not win over an earlier partial match. For example, with markers "Cafe Rio" and then
            // "Cafe", clickInfoWindow("Cafe") taps "Cafe Rio". It throws NoSuchElementException if
            // nothing matches.
            val marker = markers.first { it.title == title || it.title.orEmpty().contains(title) }
            val listener = checkNotNull(listeners["setOnInfoWindowClickListener"]) { "the map has no info window listener" }
            // Chosen by signature rather than by name: the first public method taking a single
            // interface from a com.google.android.gms package. That parameter receives the marker
            // proxy.
            val onClick = listener.javaClass.methods.first {
                it.parameterTypes.size == 1 && it.parameterTypes[0].isInterface && it.parameterTypes[0].name.startsWith("com.google.android.gms")
            }
            onClick.isAccessible = true
            onClick.invoke(listener, added[marker])
        }

        override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when {
            method.declaringClass == Any::class.java -> objectMethod(proxy, method, args)
            // Records the options and returns a proxy of whatever type addMarker declares,
            // remembered in added for later info window taps.
            method.name == "addMarker" -> (args!![0] as MarkerOptions).let { markers += it; proxy(method.returnType, MarkerHandler(it)).also { m -> added[it] = m } }
            // Clears both collections, so a later clickInfoWindow cannot match markers from before
            // the clear.
            method.name == "clear" -> markers.clear().also { added.clear() }.let { null }
            // Each setOn… call, and setInfoWindowAdapter, stores its argument under its own name
            // and returns null.
            method.name.startsWith("setOn") || method.name == "setInfoWindowAdapter" -> listeners.put(method.name, args?.get(0)).let { null }
            else -> defaultOf(method.returnType)
        }

        /**
         * Answers one marker's delegate calls from its MarkerOptions. The tag is handed back as
         * the same wrapped object the app passed in.
         */
        private class MarkerHandler(val options: MarkerOptions) : InvocationHandler {
            private var tag: Any? = null

            override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when {
                method.declaringClass == Any::class.java -> objectMethod(proxy, method, args)
                // Marker.setTag and getTag reach the delegate as zze(wrapped tag) and zzk().
                method.name == "zze" && method.parameterTypes.contentEquals(arrayOf(IObjectWrapper::class.java)) -> { tag = args!![0]; null }
                method.name == "zzk" && method.returnType == IObjectWrapper::class.java -> tag
                method.name == "getTitle" -> options.title
                method.name == "getSnippet" -> options.snippet
                method.name == "getPosition" -> options.position
                // The id comes from the options' identity hash, e.g. m123456 for hash 123456. It
                // is fixed for as long as that options object lives.
                method.name == "getId" -> "m${System.identityHashCode(options)}"
                else -> defaultOf(method.returnType)
            }
        }

        companion object {
            /**
             * Nothing in this code removes entries. of takes the last map added for an activity,
             * so a newer map for the same activity hides older ones.
             */
            val maps = ArrayList<FakeMap>()

            /** Hands [callback] the map of a fragment or view: the one it had ([shown]), else a new one. */
            fun deliver(context: Context?, callback: OnMapReadyCallback, shown: FakeMap?): FakeMap {
                var at = context
                // Unwraps ContextWrapper layers until it reaches an Activity or a context that is
                // not a wrapper. A non-Activity result leaves the FakeMap with a null activity.
                while (at is ContextWrapper && at !is Activity) at = at.baseContext
                // The camera factory is set up by the map renderer when it loads.
                CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate::class.java, Generic))
                // A holder's existing map is reused; only a newly made map is appended to maps.
                val fake = shown ?: FakeMap(at as? Activity).also { maps += it }
                // onMapReady is posted to the main looper instead of being called inline, so it
                // fires after getMapAsync returns. The app adds no markers until the test lets the
                // looper run.
                Handler(Looper.getMainLooper()).post { callback.onMapReady(fake.map) }
                return fake
            }

            /**
             * Serves every interface that has no dedicated handling, answering each call through
             * defaultOf, including calls that return further interfaces.
             */
            private object Generic : InvocationHandler {
                override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? =
                    if (method.declaringClass == Any::class.java) objectMethod(proxy, method, args) else defaultOf(method.returnType)
            }

            @Suppress("UNCHECKED_CAST")
            private fun <T> proxy(type: Class<T>, handler: InvocationHandler): T =
                Proxy.newProxyInstance(type.classLoader, arrayOf(type), handler) as T

            /**
             * A proxy forwards only equals, hashCode and toString from Object. Here equals is
             * identity, hashCode is the identity hash, and toString is a fixed label.
             */
            private fun objectMethod(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                else -> "FakeMap proxy"
            }

            /** What a remote call that only acknowledges returns; interfaces (ui settings, wrappers) get a stand-in too. */
            private fun defaultOf(type: Class<*>): Any? = when {
                // Each interface-typed result is a fresh Generic proxy, so chained calls never run
                // into null.
                type.isInterface -> proxy(type, Generic)
                type == java.lang.Boolean.TYPE -> false
                type == Integer.TYPE -> 0
                type == java.lang.Float.TYPE -> 0f
                type == java.lang.Double.TYPE -> 0.0
                type == java.lang.Long.TYPE -> 0L
                else -> null
            }
        }
    }
}
