/*
 * Robolectric tests for the framework's activity, fragment, list and spinner, run under
 * FrameworkOnlyApplication with Koin stopped after each test. ListScreen uses a CountingPresenter
 * and makes a CvRecyclerView its whole content. The first test drives the loader and the
 * empty-list and filled-list states, then pauses, stops, restarts and resumes the activity. The
 * second adds a fragment with no view container, checks its snackbar, and checks a spinner's
 * selection callback.
 */
package hu.belnenia.cvframeworklibrary

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.cvframeworklibrary.presentation.base.CvFragment
import hu.belnenia.cvframeworklibrary.presentation.base.CvPresenter
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.list.CvListAdapter
import hu.belnenia.cvframeworklibrary.presentation.component.list.CvRecyclerView
import hu.belnenia.cvframeworklibrary.presentation.component.spinner.CvSpinner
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

/**
 * Counts only attaches flagged as a return from the background. It still calls the parent so the
 * screen is attached.
 */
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
    /**
     * The list is created and set as content here, so the list field is initialized once setup()
     * finishes.
     */
    override fun initContent() {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        list = CvRecyclerView(this)
        setContentView(list)
    }
}

class MessageFragment : CvFragment() {
    /**
     * A platform list-item layout gives the fragment a view without needing app layouts.
     */
    override fun getLayout() = android.R.layout.simple_list_item_1
    override fun initContent() {}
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
        // setup() runs the activity through create, start and resume, so the presenter already
        // holds this screen.
        assertSame(screen, screen.listPresenter.screen)

        screen.showLoader()
        assertNotNull(screen.findViewById<ProgressBar>(R.id.progressBar))
        screen.hideLoader()
        // findViewById returning null shows that hideLoader removes the progress bar from the view
        // tree rather than only hiding it.
        assertNull(screen.findViewById<ProgressBar>(R.id.progressBar))

        screen.list.configure(object : CvListAdapter() {
            override fun getView(context: android.content.Context) = TextView(context)
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = adapterList[position].toString()
            }
        })
        // An empty list makes the empty-list title view visible.
        screen.list.refreshList(arrayListOf<String>(), emptyListTitle = "Nincs adat")
        assertEquals(View.VISIBLE, screen.findViewById<TextView>(R.id.tvEmptyList).visibility)
        screen.list.refreshList(arrayListOf("egy", "kettő"))
        // itemCount 2 shows that the adapter received both strings.
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // An empty-list layout given again replaces the one shown before.
        repeat(2) { screen.list.refreshList(arrayListOf<String>(), emptyListLayout = android.R.layout.simple_list_item_1) }
        assertEquals(1, screen.findViewById<ConstraintLayout>(R.id.clEmptyList).childCount)
        // A list made with a style argument reads its XML attributes too.
        val styled = CvRecyclerView(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.emptyListTitle, "Nincs elem").build(), 0)
        assertEquals("Nincs elem", styled.findViewById<TextView>(R.id.tvEmptyList).text.toString())

        // The app goes to the background and comes back: the presenter hears of it once.
        controller.pause().stop()
        // Once stopped, the presenter no longer holds the screen.
        assertNull(screen.listPresenter.screen)
        controller.restart().resume()
        // The first attach during setup is not a return from the background, so only the attach
        // after restart counts, giving 1.
        assertEquals(1, screen.listPresenter.foregroundAttaches)
    }

    @Test
    fun fragmentMessageAndSpinnerSelection() {
        val screen = Robolectric.buildActivity(ListScreen::class.java).setup().get()
        val fragment = MessageFragment()
        // commitNow adds the fragment at once and without a container, so showMessage can be
        // called on the next line.
        screen.supportFragmentManager.beginTransaction().add(fragment, "uzenet").commitNow()
        // The fragment's message shows as asked, also before its screen showed one.
        val snackbar = fragment.showMessage("Mentve", isIndefinite = true, messageColor = R.color.cv_empty_list_text)!!
        assertEquals(Snackbar.LENGTH_INDEFINITE, snackbar.duration)
        // The expected color is resolved from the same resource through the activity, so the check
        // does not depend on the color's value.
        assertEquals(ContextCompat.getColor(screen, R.color.cv_empty_list_text), snackbar.view.findViewById<TextView>(R.id.snackbar_text).currentTextColor)

        // The platform may report a selection without the item's view.
        var selected: Any? = null
        // isInit is cleared before the selection is sent; the assertion below expects the listener
        // to receive it.
        val spinner = CvSpinner(screen).apply { configure(arrayListOf("egy", "kettő")); isInit = false }
        spinner.setOnItemClickListener(object : CvSpinner.ItemClickListener {
            override fun onItemSelected(item: Any) { selected = item }
            override fun onNothingSelected() {}
        })
        // This calls the spinner's own selection listener directly with a null view and position
        // 1, which should deliver the second item, "kettő".
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1)
        assertEquals("kettő", selected)
    }
}
