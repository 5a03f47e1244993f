package ad.measurement

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.context.ContextHolder
import app.bytes.SegmentedByteString
import config.DebugFlags
import config.HtmlPatterns
import config.InitState
import display.DisplayInfo
import app.livedata.zip.FunctionAdapter
import app.livedata.zip.LeftZipObserver
import app.livedata.zip.PairZipper
import app.livedata.zip.RightZipObserver
import app.modules.Consumer
import app.modules.Event
import app.modules.Listener
import app.modules.Session
import app.modules.SessionConfig
import app.modules.SessionManager
import observer.SettingsObserver
import app.rx.util.RxUtils
import services.LifecycleObserver
import services.ServiceLocator
import singleton.Singleton
import app.dialogs.AppUtilities
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlin.math.pow

class AppLog : Consumer<Any?> {
    companion object {
        @JvmField
        var context: Context? = null

        @JvmField
        var session: SessionManager? = null

        @JvmField
        var started = false

        @JvmField
        var stopped = false

        @JvmField
        var coppaRestricted = false

        /**
         * The index of each entry equals its nibble value, and the letters are lowercase.
         */
        @JvmField
        val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

        @JvmField
        var initState = InitState()

        @JvmStatic
        fun toLinear(gamma: Float): Float {
            // This is the sRGB decoding curve, and toGamma is its inverse, so toGamma(toLinear(x))
            // is about x.
            return if (gamma <= 0.04045f) gamma / 12.92f else ((gamma + 0.055f) / 1.055f).toDouble().pow(2.4000000953674316).toFloat()
        }

        @JvmStatic
        fun toGamma(linear: Float): Float {
            return if (linear <= 0.0031308f) linear * 12.92f else (1.0549999475479126 * linear.toDouble().pow(0.4166666567325592f.toDouble()) - 0.054999999701976776).toFloat()
        }

        @JvmStatic
        fun checkPositive(arg: Int, name: String) {
            // Zero and negative values are rejected.
            require(arg > 0) { "$name > 0 required but it was $arg" }
        }

        @JvmStatic
        fun getAndAddSaturated(atomic: AtomicLong, n: Long): Long {
            while (true) {
                val cur = atomic.get()
                if (cur == Long.MAX_VALUE) {
                    return Long.MAX_VALUE
                }

                // The CAS loop retries when another thread changed the value in between. The
                // previous value is returned, and MAX_VALUE is never moved because it stands for
                // an unbounded amount.
                val u = addSaturated(cur, n)
                if (atomic.compareAndSet(cur, u)) {
                    return cur
                }
            }
        }

        @JvmStatic
        fun <T, R> mapLiveData(source: LiveData<T>, function: (T) -> R): LiveData<R> {
            return Transformations.map(source, FunctionAdapter(function))
        }

        @JvmStatic
        fun rethrowFatal(t: Throwable) {
            // Only VirtualMachineError, ThreadDeath and LinkageError are rethrown. Every other
            // throwable returns normally.
            if (t !is VirtualMachineError && t !is ThreadDeath) {
                if (t !is LinkageError) return
            }
            throw t
        }

        @JvmStatic
        fun findSegment(segment: SegmentedByteString, pos: Int): Int {
            val directory = segment.directory
            // Searching for pos + 1 makes a position equal to a segment's end offset fall into the
            // next segment. With a directory of [3, 7], pos 2 matches index 0 exactly, while pos 3
            // ends with low at 1.
            val key = pos + 1
            var low = 0
            // Only the first segments.size entries of the directory are searched.
            var high = segment.segments.size - 1
            while (low <= high) {
                val mid = (low + high) ushr 1
                val value = directory[mid]
                when {
                    value < key -> low = mid + 1
                    value > key -> high = mid - 1
                    else -> return mid
                }
            }
            // Not found: the insertion point is the segment holding the position
            return low
        }

        @JvmStatic
        fun requireNonNull(value: Any?, message: String) {
            if (value == null) throw NullPointerException(message)
        }

        @JvmStatic
        fun zipLiveData(first: MutableLiveData<Any?>, second: LiveData<Any?>): MediatorLiveData<Any?> {
            val zipper = PairZipper.INSTANCE
            val firstLoaded = Ref.BooleanRef()
            val firstValue = Ref.ObjectRef<Any?>()
            val secondLoaded = Ref.BooleanRef()
            val secondValue = Ref.ObjectRef<Any?>()

            // Both observers share the four refs, so each side can see whether the other has
            // delivered a value and what it was.
            return MediatorLiveData<Any?>().apply {
                addSource(first, LeftZipObserver(firstLoaded, firstValue, this, secondLoaded, zipper, secondValue))
                addSource(second, RightZipObserver(secondLoaded, secondValue, this, firstLoaded, zipper, firstValue))
            }
        }

        @JvmStatic
        fun addSaturated(v: Long, n: Long): Long {
            // Both operands are expected to be non-negative. A sum past Long.MAX_VALUE wraps
            // negative and is clamped, so MAX_VALUE + 1 returns MAX_VALUE.
            val r = v + n
            return if (r < 0) {
                Long.MAX_VALUE
            } else {
                r
            }
        }

        @JvmStatic
        fun init(context: Context) {
            val appContext = context.applicationContext
            AppUtilities.checkNotNull(appContext, "Application Context cannot be null")

            initState.let {
                // The flag is set before any work is done, so later calls do nothing.
                if (!it.initialized) {
                    it.initialized = true // Perform one-time initialization
                    val locator = ServiceLocator.getInstance()
                    locator.settingsObserver = SettingsObserver(Handler(), appContext, AppUtilities(), locator)
                    val lifecycleObserver = LifecycleObserver.INSTANCE
                    // Activity lifecycle callbacks can only be registered on an Application
                    // context.
                    if (appContext is Application) {
                        appContext.registerActivityLifecycleCallbacks(lifecycleObserver)
                    }

                    DisplayInfo.density = appContext.resources.displayMetrics.density
                    DisplayInfo.windowManager = appContext.getSystemService("window") as WindowManager?
                    ContextHolder.context = appContext.applicationContext
                }
            }
        }

        @JvmStatic
        fun getSession(): SessionManager {
            // The session is created lazily and configured with the appId read from the files
            // directory. Without a context, a new unstored SessionManager is returned on each
            // call.
            if (!hasSession()) {
                val current = context ?: return SessionManager()
                session = SessionManager()
                val appId = AppUtilities.readJsonFile(current.filesDir.absolutePath + "/adc3/AppInfo").optString("appId")
                val config = SessionConfig()
                if (appId != null) {
                    config.appId = appId
                    AppUtilities.putString(config.json, "app_id", appId)
                }
                session!!.configure(config)
            }
            return session!!
        }

        @JvmStatic
        fun hasContext(): Boolean {
            return context != null
        }

        @JvmStatic
        fun hasSession(): Boolean {
            return session != null
        }

        @JvmStatic
        fun blendColors(f: Float, color1: Int, color2: Int): Int {
            // Identical colours are returned unchanged, which avoids rounding drift.
            return if (color1 == color2) {
                color1
            } else {
                // Colour channels are blended in linear space, alpha as is
                val r1 = toLinear(((color1 shr 16) and 0xFF) / 255.0f)
                val g1 = toLinear(((color1 shr 8) and 0xFF) / 255.0f)
                val b1 = toLinear((color1 and 0xFF) / 255.0f)
                val a1 = (color1 shr 24 and 0xFF) / 255.0f
                val r2 = toLinear(((color2 shr 16) and 0xFF) / 255.0f)
                val g2 = toLinear(((color2 shr 8) and 0xFF) / 255.0f)
                val b2 = toLinear((color2 and 0xFF) / 255.0f)
                val a2 = (color2 shr 24 and 0xFF) / 255.0f
                // f = 0 gives color1 and f = 1 gives color2. Blending in linear space makes the
                // midpoint of black and white about 188 per channel rather than 128.
                val a = a1 + f * (a2 - a1)
                var r = r1 + f * (r2 - r1)
                var g = g1 + f * (g2 - g1)
                var b = b1 + f * (b2 - b1)
                r = 255.0f * toGamma(r)
                g = 255.0f * toGamma(g)
                b = 255.0f * toGamma(b)
                (Math.round(a * 255.0f) shl 24) or (Math.round(r) shl 16) or (Math.round(g) shl 8) or Math.round(b)
            }
        }

        @JvmStatic
        fun injectScript(script: String, html: String): String {
            val safeScript = "<script type=\"text/javascript\">${script}</script>"
            AppUtilities.checkNotEmpty(html, "HTML is null or empty")
            val contentRanges = mutableListOf<IntArray>()
            val length = html.length
            var searchOffset = 0

            // Collect the ranges of HTML comments so the script is not placed inside one
            while (searchOffset < length) {
                val commentStart = html.indexOf("<!--", searchOffset)
                if (commentStart < 0) break

                // An unterminated comment covers everything up to the end of the HTML. For a
                // closed comment, the range ends where "-->" starts, and the search resumes after
                // its three characters.
                val commentEnd = html.indexOf("-->", commentStart)
                val range = if (commentEnd < 0) {
                    intArrayOf(commentStart, length)
                        .also { searchOffset = length }
                } else {
                    intArrayOf(commentStart, commentEnd)
                        .also { searchOffset = commentEnd + 3 }
                }

                contentRanges.add(range)
            }

            // The capacity leaves room for the HTML, the wrapped script and a little slack.
            val StringBuffer = StringBuilder(length + safeScript.length + 16)
            // Patterns are tried in a fixed order and the first that succeeds wins. If none
            // matches, the script is prepended to the whole document.
            return if (HtmlPatterns.insertAfter(html, StringBuffer, HtmlPatterns.FIRST_AFTER, safeScript, contentRanges.toTypedArray())) {
                StringBuffer.toString()
            } else if (HtmlPatterns.insertBefore(html, StringBuffer, HtmlPatterns.FIRST_BEFORE, safeScript, contentRanges.toTypedArray())) {
                StringBuffer.toString()
            } else if (HtmlPatterns.insertAfter(html, StringBuffer, HtmlPatterns.SECOND_AFTER, safeScript, contentRanges.toTypedArray())) {
                StringBuffer.toString()
            } else if (HtmlPatterns.insertBefore(html, StringBuffer, HtmlPatterns.SECOND_BEFORE, safeScript, contentRanges.toTypedArray())) {
                StringBuffer.toString()
            } else if (HtmlPatterns.insertAfter(html, StringBuffer, HtmlPatterns.THIRD_AFTER, safeScript, contentRanges.toTypedArray())) {
                StringBuffer.toString()
            } else if (HtmlPatterns.insertBefore(html, StringBuffer, HtmlPatterns.THIRD_BEFORE, safeScript, contentRanges.toTypedArray())) {
                StringBuffer.toString()
            } else {
                if (HtmlPatterns.insertBefore(html, StringBuffer, HtmlPatterns.FOURTH_BEFORE, safeScript, contentRanges.toTypedArray())) {
                    StringBuffer.toString()
                } else {
                    safeScript + html
                }
            }
        }

        @JvmStatic
        fun applyChildDirected(options: SessionConfig) {
            // Restriction applies only when is_child_directed is true and the "_required" flag is
            // either absent or true. The key is lowercased with Locale.ENGLISH so it does not
            // depend on the device locale.
            coppaRestricted =
                (options.json.optBoolean("is_child_directed")) &&
                        (!options.json.has("${"COPPA".lowercase(Locale.ENGLISH)}_required")
                                || options.json.optBoolean("${"COPPA".lowercase(Locale.ENGLISH)}_required"))
        }

        @JvmStatic
        fun addListener(type: String, callback: Listener) {
            val store = getSession().sessionStore
            var list = store.listeners[type]
            if (list == null) {
                list = ArrayList()
                store.listeners[type] = list
            }
            list.add(callback)
        }

        @JvmStatic
        fun addCallback(type: String, callback: Listener) {
            val store = getSession().sessionStore
            var list = store.listeners[type]
            if (list == null) {
                list = ArrayList()
                store.listeners[type] = list
            }
            list.add(callback)
        }

        @JvmStatic
        fun dpToPx(dp: Int): Int {
            // The result is truncated: 3 dp at density 1.5 gives 4. System resources are used, not
            // the application context.
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }

        @JvmStatic
        fun subtractRequested(requested: AtomicLong, basePaths: Long) {
            while (true) {
                val r = requested.get()
                // MAX_VALUE marks an unbounded request and is never decreased.
                if (r == Long.MAX_VALUE) {
                    return
                }

                // Producing more than was requested is reported and clamped to zero. For example,
                // r = 5 with 7 produced reports -2 and stores 0.
                var update = r - basePaths
                if (update < 0) {
                    RxUtils.onError(java.lang.IllegalStateException("More produced than requested: $update"))
                    update = 0
                }

                if (requested.compareAndSet(r, update)) {
                    return
                }
            }
        }

        @JvmStatic
        fun hexValue(character: Char): Int {
            // Digits are accepted in either case. For example, 'b' and 'B' both give 11.
            return when (character) {
                in '0'..'9' -> character.code - 48
                in 'a'..'f' -> character.code - 97 + 10
                in 'A'..'F' -> character.code - 65 + 10
                else -> throw IllegalArgumentException("Unexpected hex digit: $character")
            }
        }

        @JvmStatic
        fun logError(message: String, e: Exception) {
            if (DebugFlags.enabled) {
                TextUtils.isEmpty(message)
            }
            Log.e("OMIDLIB", message, e)
        }

        @JvmStatic
        fun flushSessions() {
            val store = getSession().sessionStore
            synchronized(store.sessions) {
                // Flush in reverse order of registration
                val list = ArrayList<Session>(store.sessions.values)
                Collections.reverse(list)
                for (item in list) {
                    item.flush()
                }
            }
        }

        @JvmStatic
        val instance: Singleton
            @Synchronized
            get() {
                // The lock is only taken while no instance exists, and at most one Singleton is
                // created.
                if (Singleton.instance == null) {
                    synchronized(Singleton::class.javaObjectType) {
                        if (Singleton.instance == null) {
                            Singleton.instance = Singleton()
                        }
                    }
                }
                return Singleton.instance as Singleton
            }
    }

    override fun onEvent(value: Any?) {
        value as Event
    }
}
