/*
 * Fills the shared link list from stored or bundled JSON, then asks a server for fresh links. The
 * stored JSON is parsed and saved only when the list is empty or the text changed. The Retrofit
 * client is built once and reused, and the reply goes to LinksCallback asynchronously.
 */
package app.splash

import android.app.Application
import app.dictionary.search.LinkProvider
import app.dictionary.search.LinksCallback
import app.dictionary.search.LinksListType
import app.dictionary.search.log
import app.dictionary.search.readAssetText
import app.links.LinksApi
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.Link
import com.sylerel.medical.app.data.models.StaticData
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object LoadLinksTask {
    fun run(application: Application) {
        var localJson = StaticData.LinksJson
        if (localJson.isEmpty()) localJson = readAssetText(application, "links_v2.json")

        try {
            // When nothing was stored, the asset text differs from the empty stored value, so it
            // is parsed and saved; otherwise parsing happens only while the list is still empty.
            if (LinkProvider.links.isEmpty() || StaticData.LinksJson != localJson) {
                val listType = LinksListType().type
                LinkProvider.links = Gson().fromJson<List<Link>>(localJson, listType)
                StaticData.LinksJson = localJson
                StaticData.save(application)
            }
        } catch (e: JsonSyntaxException) {
            // Malformed text is only logged, and the previous list and stored JSON stay as they
            // were.
            log("LinksHelper", e.message)
        }

        // Lazily create the shared API client (double-checked locking)
        if (LinksApi.LinksApiHolder.api == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each building a client.
            synchronized(LinksApi.LinksApiHolder::class.java) {
                if (LinksApi.LinksApiHolder.api == null) {
                    val gson = GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create()
                    // 10L * 1024 * 1024 gives a 10 MiB response cache.
                    val cache = Cache(MyApplication.getContext().cacheDir, 10L * 1024 * 1024)
                    val okHttpClient = OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS).cache(cache).build()
                    val retrofit = Retrofit.Builder()
                        .baseUrl(System.getProperty("app.links.server", "https://app-links.example/commonlinks/"))
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(okHttpClient)
                        .build()
                    LinksApi.LinksApiHolder.api = retrofit.create<LinksApi?>(LinksApi::class.java)
                }
            }
        }
        LinksApi.LinksApiHolder.api!!.load().enqueue(LinksCallback(application))
    }
}
