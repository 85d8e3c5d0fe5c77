package hu.belnenia.cvframeworklibrary

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.cvframeworklibrary.presentation.base.CvPresenter
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.list.CvListAdapter
import hu.belnenia.cvframeworklibrary.presentation.component.list.CvRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

class CountingPresenter : CvPresenter() {
    var foregroundAttaches = 0
    override fun attachScreen(cvScreen: hu.belnenia.cvframeworklibrary.presentation.base.ICvScreen, isAppCameFromBackground: Boolean) {
        if (isAppCameFromBackground) foregroundAttaches++
        super.attachScreen(cvScreen, isAppCameFromBackground)
    }
}

class ListScreen : CvActivity() {
    val listPresenter = CountingPresenter()
    lateinit var list: CvRecyclerView
    override fun getPresenter(): ICvPresenter = listPresenter
    override fun initContent() {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        list = CvRecyclerView(this)
        setContentView(list)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkOnlyApplication::class)
class CvActivityTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun loaderListAndReturnFromBackground() {
        val controller = Robolectric.buildActivity(ListScreen::class.java).setup()
        val screen = controller.get()
        assertSame(screen, screen.listPresenter.screen)

        screen.showLoader()
        assertNotNull(screen.findViewById<ProgressBar>(R.id.progressBar))
        screen.hideLoader()
        assertNull(screen.findViewById<ProgressBar>(R.id.progressBar))

        screen.list.configure(object : CvListAdapter() {
            override fun getView(context: android.content.Context) = TextView(context)
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = adapterList[position].toString()
            }
        })
        screen.list.refreshList(arrayListOf<String>(), emptyListTitle = "Nincs adat")
        assertEquals(View.VISIBLE, screen.findViewById<TextView>(R.id.tvEmptyList).visibility)
        screen.list.refreshList(arrayListOf("egy", "kettő"))
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        // The app goes to the background and comes back: the presenter hears of it once.
        controller.pause().stop()
        assertNull(screen.listPresenter.screen)
        controller.restart().resume()
        assertEquals(1, screen.listPresenter.foregroundAttaches)
    }
}
