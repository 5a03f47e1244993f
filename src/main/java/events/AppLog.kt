package events

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata.zip.LeftZipObserver
import app.livedata.zip.PairZipper
import app.livedata.zip.RightZipObserver
import org.greenrobot.eventbus.EventBus
import kotlin.jvm.internal.Ref

/**
 * The app's event bus (greenrobot's default EventBus) under the names its callers use, and the
 * small helpers they reach through it.
 */
object AppLog {
    @JvmStatic
    fun getEventBus(): EventBus = EventBus.getDefault()

    @JvmStatic
    fun getDefault(): EventBus = EventBus.getDefault()

    @JvmStatic
    fun getBus(): EventBus = EventBus.getDefault()

    @JvmStatic
    fun getInstance(): AppLog = this

    @JvmStatic
    fun instance(): AppLog = this

    @JvmStatic
    fun tracker(): AppLog = this

    fun d(event: Any) = EventBus.getDefault().post(event)

    fun log(event: Any) = EventBus.getDefault().post(event)

    fun track(event: Any) = EventBus.getDefault().post(event)

    fun register(subscriber: Any) = EventBus.getDefault().register(subscriber)

    fun unregister(subscriber: Any) = EventBus.getDefault().unregister(subscriber)

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** Emits Pair(first, second) each time both sides have a new value. */
    @JvmStatic
    fun <A, B> combine(first: LiveData<A>, second: LiveData<B>): LiveData<Pair<Any?, Any?>> {
        val firstLoaded = Ref.BooleanRef()
        val firstValue = Ref.ObjectRef<A?>()
        val secondLoaded = Ref.BooleanRef()
        val secondValue = Ref.ObjectRef<B?>()
        return MediatorLiveData<Pair<Any?, Any?>>().apply {
            addSource(first, LeftZipObserver(firstLoaded, firstValue, this, secondLoaded, PairZipper, secondValue))
            addSource(second, RightZipObserver(secondLoaded, secondValue, this, firstLoaded, PairZipper, firstValue))
        }
    }
}

/** The "banner failed, show the cross-promo banner" event, one class under every name it is used by. */
typealias LogMessage3 = core.LogMessage2
