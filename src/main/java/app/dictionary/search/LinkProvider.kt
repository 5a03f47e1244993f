package app.dictionary.search

import android.app.Application
import app.links.LinksApi
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sylerel.medical.app.data.models.Link
import com.sylerel.medical.app.data.models.StaticData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun log(tag: String, msg: String?) = AppConstants.log(tag, msg)

class LinksListType : TypeToken<List<Link>>()

/** The cross-promo links: the stored or bundled list, replaced by the links server's when it answers. */
object LinkProvider {
    @Volatile
    var links: List<Link> = emptyList()

    /** Ids of the links handed out so far. */
    val linksUsed: MutableSet<Int> = HashSet()

    private var next = 0

    /**
     * A link of the given priority other than [skip], taking turns among those whose app was not
     * clicked yet (all of them once every one was clicked); null when there is none.
     */
    @JvmStatic
    @Synchronized
    fun getLink(priority: Link.PRIORITY, skip: Link?): Link? {
        val candidates = links.filter { it.priority == priority && (skip == null || it.id != skip.id) }
        val pool = candidates.filter { it.applicationId !in StaticData.AppIdLinksClicked }.ifEmpty { candidates }
        if (pool.isEmpty()) return null
        val link = pool[next++ % pool.size]
        linksUsed.add(link.id)
        return link
    }
}

/** Takes the links server's list; a failed request keeps the current links. */
class LinksCallback(private val application: Application) : Callback<List<Link>> {
    override fun onResponse(call: Call<List<Link>>, response: Response<List<Link>>) {
        val body = response.body()
        if (!response.isSuccessful || body.isNullOrEmpty()) return
        LinkProvider.links = body
        StaticData.LinksJson = Gson().toJson(body)
        StaticData.save(application)
    }

    override fun onFailure(call: Call<List<Link>>, t: Throwable) {
        log("LinksHelper", t.message)
    }
}
