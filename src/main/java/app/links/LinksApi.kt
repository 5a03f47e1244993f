/*
 * Declares the Retrofit GET of links_v2.json as a list of Link, with a volatile holder for one
 * shared instance.
 */
package app.links

import com.sylerel.medical.app.data.models.Link
import retrofit2.Call
import retrofit2.http.GET

/** The cross-promo links server. */
interface LinksApi {
    @GET("links_v2.json")
    fun load(): Call<List<Link>>

    object LinksApiHolder {
        @Volatile
        var api: LinksApi? = null
    }
}
