/*
 * Drives the app under Robolectric through discounts, news, recipes, sync and deep links, checking
 * shown texts, outgoing intents and what the backend serves. Each test logs in a fresh user with
 * the inherited AppTest helpers. It then navigates by menu labels read from string resources and
 * compares the visible texts, with no-break spaces turned into plain ones. The recipe test serves
 * an image from a loopback HTTP server and records each path the app requests. The sync test edits
 * the backend after login and restarts the app. A last test checks equals across every backend
 * type and null.
 */
package hu.calreno.dkp

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import hu.belnenia.cvframeworklibrary.presentation.component.list.CvListAdapter
import hu.calreno.dkp.presentation.calculator.bmi.BMIActivity
import hu.calreno.dkp.presentation.calculator.findrisk.FindriskActivity
import hu.calreno.dkp.presentation.discount.DiscountActivity
import hu.calreno.dkp.presentation.news.detail.NewsDetailActivity
import hu.calreno.dkp.presentation.news.list.NewsListActivity
import hu.calreno.dkp.presentation.recipe.detail.RecipeDetailsActivity
import hu.calreno.dkp.presentation.recipe.list.RecipeListActivity
import hu.calreno.dkp.stub.*
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Discounts, news, recipes, incremental sync and deep links, from the app's start with the backend stand-in. */
class ContentTest : AppTest() {
    private fun str(id: Int) = app.getString(id)
    /**
     * Opens an entry under the news-and-recipes menu group; item is the string resource id of the
     * entry's label.
     */
    private fun openContent(item: Int) = openFromMenu(str(R.string.menu_item_group_news_and_recipes), str(item))
    /**
     * Shown amounts can carry a no-break space as the thousands gap; mapping it to a plain space
     * lets the assertions write "Eredeti ár: 3 490" literally.
     */
    private fun texts() = shownTexts().map { it.replace('\u00a0', ' ') }
    /** The app's own web address, after which it cuts a link's id: read from SplashActivity, the one place that holds it. */
    private val site = Regex("https://[^/\"]+").find(File("src/main/java/hu/calreno/dkp/presentation/splash/SplashActivity.kt").readText())!!.value

    /**
     * The first seven texts are the first coupon's title, prices, discount, code and validity,
     * followed by the second coupon's title; take(7) ignores everything after that.
     */
    @Test
    fun discountsShowTheSyncedCouponsAndOpenTheWebshopLinkWithTheUser() {
        loginAsNewUser("anna@example.org")
        openFromMenu(str(R.string.menu_item_group_discounts))
        assertEquals(listOf("Ujjbegyszúró tű 200 db", "Eredeti ár: 3 490", "Akciós ár: 2 790", "Kedvezmény: 20%", "Kuponkód: TU200",
                "Érvényes: 2030.06.30-ig", "Vércukormérő csík 50 db"), texts().take(7))
        // The discount screen wraps a list component, whose RecyclerView carries the generic id
        // recyclerView inside rvDiscounts.
        val list = current.findViewById<View>(R.id.rvDiscounts).findViewById<RecyclerView>(R.id.recyclerView)
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // list is scrolled to its end and settled before the holder is read.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        settle()
        // The last adapter row is a separator row, not a coupon.
        assertEquals(CvListAdapter.SEPARATOR, list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemViewType)
        clickText("Ujjbegyszúró tű 200 db")
        // Tapping a coupon sends a view intent whose link gets the platform and the user's backend
        // externalUserId as query parameters; sentOut.last() is the most recent intent.
        assertEquals("https://webshop.example.org/termek/tu-200?dkpplatform=android&dkpuserid=${backend.user("anna@example.org")!!.externalUserId}",
                sentOut.last().dataString)
    }

    @Test
    fun newsShowCategoriesTheirArticlesAndAnArticle() {
        loginAsNewUser()
        openContent(R.string.menu_item_news)
        assertTrue(texts().containsAll(listOf("Életmód", "Táplálkozás")))
        clickText("Életmód")
        // Position 0 is skipped; positions 1 and 2 are the category heading and its first article.
        assertEquals(listOf("Életmód", "Alvás és vércukor"), texts().subList(1, 3))
        assertTrue(texts().contains("Mozgás cukorbetegséggel"))
        clickText("Alvás és vércukor")
        // The article is handed to the WebView through loadDataWithBaseURL, and the shadow keeps
        // the last data string, which must hold the title and body as HTML.
        assertTrue(shadowOf(current.findViewById<WebView>(R.id.wvArticle)).lastLoadDataWithBaseURL.data
                .contains("<h1>Alvás és vércukor</h1><p>A kevés alvás megemelheti a reggeli vércukorszintet. A rendszeres napirend segít.</p>"))
        // the article's image fails to load (offline): the WebView reports it for that subresource alone
        val article = current.findViewById<WebView>(R.id.wvArticle)
        // The client is called directly with a request that is not for the main frame, together
        // with a host-lookup error, as the WebView reports an image it cannot fetch.
        shadowOf(article).webViewClient.onReceivedError(article, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://images.example.org/alvas.jpg")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        // An error on a subresource must leave the article visible and the error view hidden.
        assertTrue(article.isShown && !current.findViewById<View>(R.id.tvError).isShown)
        pressBack()
        // The first back leaves the article and the second leaves the category's list, which lands
        // on NewsListActivity with the categories listed again.
        assertEquals(NewsListActivity::class.java, pressBack().javaClass)
        assertEquals(listOf(str(R.string.news), "Életmód", "Táplálkozás"), texts().subList(1, 4))
    }

    @Test
    fun recipesShowCategoriesTheirRecipesAndADetail() {
        // an image host for the recipe's large image (the app asks it for a width)
        val asked = ArrayList<String>()
        // Port 0 lets the system choose a free loopback port, and a backlog of 0 takes the system
        // default.
        val images = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply { start() }
        images.createContext("/") { ex ->
            asked.add(ex.requestURI.toString())
            // Every request gets a 4×4 PNG encoded in memory, so the app decodes a real bitmap.
            val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        // The change is made before login, so the first sync already carries the local image
        // address for recipe 3.
        backend.changeItem("recipes", 3, mapOf("largeImageName" to "http://127.0.0.1:${images.address.port}/lencse.png"))
        loginAsNewUser()
        openContent(R.string.menu_item_recipes)
        assertTrue(texts().containsAll(listOf("Levesek", "Főételek")))
        clickText("Főételek")
        // The list shows the category title, then the titles in display order, with the "new"
        // label text between the two recipes.
        assertEquals(listOf("Főételek", "Sült csirkemell salátával", str(R.string.layout_new), "Lencsefőzelék"), texts().subList(1, 5))
        clickText("Lencsefőzelék")
        assertTrue(texts().containsAll(listOf("Lencsefőzelék", "310 kcal", "20 g", "2 g", "48 g",
                "- 250 g lencse\n- 1 db vöröshagyma\n- 1 db babérlevél", "A lencsét puhára főzzük, rántás helyett turmixolt zöldséggel sűrítjük.")))
        // The image loads asynchronously: up to 50 checks, 100 ms apart (about 5 s), wait for a
        // BitmapDrawable, and each check settles the main looper so that a posted result is
        // applied.
        repeat(50) { if (current.findViewById<ImageView>(R.id.ivRecipeImage).drawable !is BitmapDrawable) { Thread.sleep(100); settle() } }
        assertTrue(current.findViewById<ImageView>(R.id.ivRecipeImage).drawable is BitmapDrawable)
        // single() also requires that exactly one request reached the server, and its path carries
        // a width query.
        assertTrue(asked.single().startsWith("/lencse.png?width="))
        images.stop(0)
    }

    @Test
    fun theNextSyncBringsChangedAndDropsDeletedContent() {
        loginAsNewUser()
        // These changes come after login, so only the next sync can bring them: article 2 is
        // retitled, article 1 and both coupons are deleted, and recipe 4 is retitled, moved to
        // category 1 and flagged new.
        backend.changeItem("articles", 2, mapOf("title" to "Alvás és vércukor (frissítve)"))
        backend.deleteItem("articles", 1)
        backend.deleteItem("coupons", 1)
        backend.deleteItem("coupons", 2)
        backend.changeItem("recipes", 4, mapOf("title" to "Tökfőzelék", "categories" to listOf(1), "ingredients" to listOf(mapOf("name" to "1 kg tök")), "isNew" to true))
        closeActivities()
        // Closing every activity and starting again runs the app's start-up path once more.
        startApp()
        openFromMenu(str(R.string.menu_item_group_discounts))
        // With both coupons gone, the discount screen shows its empty message.
        assertTrue(texts().contains(str(R.string.no_available_discounts)))
        pressBack()
        openContent(R.string.menu_item_news)
        clickText("Életmód")
        assertTrue(texts().contains("Alvás és vércukor (frissítve)"))
        // Deleting article 1 must take this title out of the category.
        assertFalse(texts().contains("Mozgás cukorbetegséggel"))
        pressBack()
        pressBack()
        openContent(R.string.menu_item_recipes)
        clickText("Levesek")
        // The changed recipe must now appear under the category opened here.
        assertTrue(texts().contains("Tökfőzelék"))
    }

    @Test
    fun deepLinksOpenTheirScreensAndAMissingArticleShowsTheMessage() {
        loginAsNewUser()
        // Each triple is a path after the site address, the activity it must open, and a text that
        // some shown line must start with.
        for ((link, screen, title) in listOf(Triple("kezdolap#erdekestartalmak", NewsListActivity::class.java, str(R.string.news)),
                Triple("tudastar/cikkek/alvas-es-vercukor", NewsDetailActivity::class.java, "Alvás és vércukor"),
                Triple("kezdolap#receptek", RecipeListActivity::class.java, str(R.string.recipes)),
                Triple("receptek/foetelek", RecipeListActivity::class.java, "Lencsefőzelék"),
                Triple("receptek/foetelek/lencsefozelek", RecipeDetailsActivity::class.java, "Lencsefőzelék"),
                Triple("kedvezmenyek", DiscountActivity::class.java, "Kuponkód: TU200"),
                Triple("bmi", BMIActivity::class.java, str(R.string.layout_bmi_title)),
                Triple("findrisk", FindriskActivity::class.java, str(R.string.find_risk_age_45)),
                Triple("tudastar/cikkek/nincs-ilyen", NewsListActivity::class.java, str(R.string.article_not_existing)))) {
            // Every link starts the app anew with ACTION_VIEW; the link is the assertion message,
            // so a failure names it.
            assertEquals(link, screen, startApp(Intent(Intent.ACTION_VIEW, Uri.parse("$site/$link"))).javaClass)
            assertTrue(link, texts().any { it.startsWith(title) })
        }
        // The loop ends on the unknown article, so NewsListActivity is in front with the message
        // still shown.
        assertTrue(texts().contains(str(R.string.article_not_existing)))
        // the link ends with the message: a category then shows its articles
        assertEquals(NewsListActivity::class.java, clickText("Életmód").javaClass)
    }

    @Test
    fun backendTypesEqualNeitherNullNorAnotherType() {
        val kinds = listOf(AcceptConsentRequest(), AuthenticationRequest(), GetConsentRequest(), GetDocumentRequest(), LoginRequest(), LogoutRequest(),
                ModifyUserRequest(), PushNotificaionReadRequest(), RegisterPushTokenRequest(), RegisterRequest(), SyncArticlesRequest(), SyncCategoriesRequest(),
                SyncCouponsRequest(), SyncPharmaciesRequest(), SyncRecipeCategoriesRequest(), SyncRecipeRequest(), AcceptConsentResponse(), AuthenticationResponse(),
                GetConsentResponse(), GetDocumentResponse(), LoginResponse(), LogoutResponse(), ModifyUserResponse(), PushNotificaionReadResponse(),
                RegisterPushTokenResponse(), RegisterResponse(), SyncArticlesResponse(), SyncCategoriesResponse(), SyncCouponsResponse(), SyncPharmaciesResponse(),
                SyncRecipeCategoriesResponse(), SyncRecipeResponse(), Address(), ApiKey(), Article(), Category(), Coupon(), Document(), Ingredient(), Pharmacy(),
                PharmacyContainer(), PharmacyInfo(), Recipe(), RecipeCategory(), RequestHeader(), ResponseError(), User())
        // null is added only as the right-hand side. One instance per type means equals may be
        // true only for the same object, so a type never equals another type or null.
        for (a in kinds) for (b in kinds + null) assertEquals("$a == $b", a === b, a.equals(b))
    }
}
