/*
 * Runs under Robolectric against the application's single repository. One test checks that
 * fetching remote config writes its defaults into the repository fields. The other traces how
 * links are chosen by priority, by the link to skip and by the set of apps already clicked.
 */
package app.dictionary.search

import android.graphics.Color
import com.google.gson.Gson
import com.sylerel.medical.app.ads.models.CrossPromoSettings
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.Link
import com.sylerel.medical.app.data.models.StaticData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppCoreTest {

    @Test
    fun remoteConfigDefaultsReachTheRepository() {
        val repository = MyApplication.getInstance().repository
        // Both fields are set away from the values asserted below, so the assertions pass only if
        // fetchRemoteConfig overwrote them.
        repository.fullscreenAdsCycleCount = 0
        repository.crossPromoSettings = CrossPromoSettings().apply { showLinksInDetailView = false }
        runBlocking { repository.fetchRemoteConfig() }
        assertEquals(4, repository.fullscreenAdsCycleCount)
        assertEquals(2, MyApplication.getInstance().getRateConfig().minStartCount)
        // the cross-promo settings make the round trip through their JSON adapter
        assertTrue(repository.crossPromoSettings.showLinksInDetailView)
        assertEquals(Color.parseColor("#5FD1DF"), repository.crossPromoSettings.backgroundColor)
        assertEquals(45000, repository.crossPromoSettings.showTimeout)
        assertEquals(readAssetText(MyApplication.getInstance(), "adsnetworks.json"), repository.adsNetworksData)
    }

    @Test
    fun linkProviderTakesThePriorityAskedSkipsOneAndPrefersAppsNotClicked() {
        LinkProvider.links = Gson().fromJson(
            """[{"id":1,"applicationId":"a","priority":"MEDIUM"},{"id":2,"applicationId":"b","priority":"LOW"},
               {"id":3,"applicationId":"c","priority":"LOW"}]""", LinksListType().type
        )
        // Clearing first keeps clicks left by other tests from changing the pick. Marking c as
        // clicked leaves b as the preferred LOW link.
        StaticData.AppIdLinksClicked.clear()
        StaticData.AppIdLinksClicked.add("c")
        repeat(3) { assertEquals(2, LinkProvider.getLink(Link.PRIORITY.LOW, null)!!.id) }
        val medium = LinkProvider.getLink(Link.PRIORITY.MEDIUM, null)
        assertEquals(1, medium!!.id)
        // The inner call returns 2, as above. Passing it as the link to skip leaves only c among
        // the LOW links, so the clicked app is returned rather than null.
        assertEquals(3, LinkProvider.getLink(Link.PRIORITY.LOW, LinkProvider.getLink(Link.PRIORITY.LOW, null))!!.id)
        assertNull(LinkProvider.getLink(Link.PRIORITY.HIGH, null))
        // Only one MEDIUM link exists, so skipping it leaves nothing to return.
        assertNull(LinkProvider.getLink(Link.PRIORITY.MEDIUM, medium))
    }
}
