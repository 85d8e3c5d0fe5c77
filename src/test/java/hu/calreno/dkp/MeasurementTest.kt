/*
 * Covers recording, listing, editing, deleting, charting, averaging and sharing of measurements,
 * plus the rate prompt, push routing and the guest prompt. Top-level helpers run repository and
 * interactor calls on the app's ExecutorService from Koin and block on the Future. Tests can
 * therefore seed rows before login and read them back after taps. bs builds a blood sugar reading
 * a given number of days back. graphWith registers a user, seeds readings built from the new id,
 * logs in and opens the graph. Chart tests draw the window onto a bitmap and then read private
 * chart fields by reflection.
 */
package hu.calreno.dkp

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import hu.belnenia.cvframeworklibrary.presentation.component.CvAutoComplete
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.enums.Mood
import hu.calreno.dkp.enums.Occasion
import hu.calreno.dkp.interactor.IMeasurementInteractor
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.model.CarbohydrateMeasurementModel
import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.model.CircleCoordinate
import hu.calreno.dkp.model.InsulinMeasurementModel
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.model.NoteMeasurementModel
import hu.calreno.dkp.presentation.base.uicomponents.BloodSugarPickerView
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.charts.BaseChartView
import hu.calreno.dkp.presentation.base.uicomponents.charts.ChartYAxisView
import hu.calreno.dkp.presentation.base.uicomponents.charts.LineChartView
import hu.calreno.dkp.presentation.measurement.avaragebloodsugar.AverageBloodSugarMeasurementActivity
import hu.calreno.dkp.presentation.measurement.graph.MeasurementGraphActivity
import hu.calreno.dkp.presentation.measurement.sharelist.ShareListActivity
import hu.calreno.dkp.presentation.menu.MenuActivity
import hu.calreno.dkp.presentation.onboard.OnboardingActivity
import hu.calreno.dkp.repository.measurement.IMeasurementRepository
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.concurrent.ExecutorService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * One day in milliseconds: 24 × 3 600 000 = 86 400 000.
 */
private const val day = 24 * 3600_000L

/** Runs on the app's executor, where the app reaches Room. */
internal fun <T> onExecutor(task: () -> T): T = KoinContextHandler.get().get<ExecutorService>().submit(task).get()
/**
 * Every stored measurement of one user id, read through the repository on the executor; !! fails
 * the test if the repository returns null.
 */
internal fun stored(userId: String) = onExecutor { KoinContextHandler.get().get<IMeasurementRepository>().getMeasurements(userId)!! }

/** Stores readings as the app's import and legacy paths do. */
internal fun seed(vararg m: MeasurementModel) = onExecutor { KoinContextHandler.get().get<IMeasurementInteractor>().updateMeasurements(arrayListOf(*m)) }

/**
 * daysAgo 1 gives now minus 86 400 000 ms. modifyDate equals the reading's date and sharedId
 * equals the user id, and every call gets a new random id.
 */
internal fun bs(userId: String, value: Float, daysAgo: Int, name: String = "Saját") = BloodSugarMeasurementModel().apply {
    id = UUID.randomUUID().toString(); this.userId = userId; userName = name; sharedId = userId
    measurementDate = Date(System.currentTimeMillis() - daysAgo * day); modifyDate = measurementDate
    bloodSugar = value; occasion = Occasion.BEFORE_LUNCH; mood = Mood.GOOD
}

class MeasurementTest : AppTest() {

    private fun str(id: Int) = app.getString(id)
    /**
     * Screens embed a list component whose RecyclerView has the id recyclerView inside the given
     * container.
     */
    private fun list(id: Int) = current.findViewById<View>(id).findViewById<RecyclerView>(R.id.recyclerView)

    /** Logs in a new user with these readings stored and opens the graph. */
    private fun graphWith(vararg readings: (String) -> MeasurementModel): String {
        val user = registerAtBackend()
        // Readings are functions of the user id because the id exists only after registering; they
        // are seeded before login, so the first screens already see them.
        seed(*readings.map { it(user.userid) }.toTypedArray())
        loginAs(user.email)
        dialog()?.dismiss()
        openFromMenu(str(R.string.menu_item_group_measurements), str(R.string.menu_item_measure))
        return user.userid
    }

    /** Draws the screen once, as a frame would (the chart axes report their measures when drawn). */
    private fun draw() {
        // Drawing the decor view onto an offscreen 480×800 canvas runs onDraw through the tree,
        // and settle runs what the drawing posted.
        current.window.decorView.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)))
        settle()
    }

    /** The readings that the list's first day chart (drawn at the right edge) joins on its left and on its right. */
    private fun neighboursOfFirstChart(listId: Int) = list(listId).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<LineChartView>(R.id.bloodSugarChart).let { chart ->
        listOf("previousChartLastElement", "nextChartFirstElement").map { ((LineChartView::class.java.getDeclaredField(it).apply { isAccessible = true }.get(chart) as Pair<*, *>?)?.first as ChartViewModelWrapper?)?.value }
    }

    /** Picks the digits in the value picker dialog that [row] opens. */
    private fun pick(row: Int, vararg digits: Int) {
        current.findViewById<View>(row).performClick()
        // The three pickers take the digits in order; by the assertions below, 0,5,6 gives 5.6
        // mmol/l of blood sugar, 0,4,5 gives 45 g of carbohydrate and 1,2,1 gives 12.5 of insulin.
        listOf(R.id.npFirstNumber, R.id.npSecondNumber, R.id.npThirdNumber).forEachIndexed { i, id -> dialog()!!.findViewById<NumberPicker>(id).value = digits[i] }
        dialog()!!.findViewById<View>(R.id.tvOk).performClick()
    }

    private fun typeInDialog(row: Int, text: String) {
        click(row)
        dialog()!!.findViewById<EditText>(R.id.editText).setText(text)
        dialog()!!.findViewById<View>(R.id.tvInputDialogOk).performClick()
    }

    /**
     * Saving may bring the rate prompt; its Later button is tapped when present, and the activity
     * then in front is returned.
     */
    private fun save(): Activity {
        click(R.id.ivMeasurement)
        dialog()?.findViewById<View>(R.id.tvLater)?.performClick()
        return current
    }

    @Test
    fun recordsEachTypeFromTheBottomSheet() {
        val userId = graphWith()
        // Answers every start-up dialog with its negative button until none is left.
        while (dialog() != null) answer(BUTTON_NEGATIVE)
        click(R.id.ivMeasurement); click(R.id.trvBloodSugarMeasurement)
        pick(R.id.clBloodSugar, 0, 5, 6)
        click(R.id.ivMeasurement)
        // Saving before an occasion is chosen shows the empty-occasion error, which answer() then
        // closes.
        assertShown(str(R.string.error_occasion_empty))
        answer()
        click(R.id.trvBloodSugarMeasurementDate)
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        (dialog() as DatePickerDialog).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
        answer()
        click(R.id.trvBloodSugarMeasurementTime)
        (dialog() as TimePickerDialog).updateTime(7, 30)
        answer()
        click(R.id.trvBloodSugarOccasion)
        (dialog() as AlertDialog).listView.run { performItemClick(getChildAt(7), 7, 7) }
        // Progress 4 passed through the seek bar listener is stored as mood 4.
        current.findViewById<SeekBar>(R.id.sbMood).let { shadowOf(it).onSeekBarChangeListener.onProgressChanged(it, 4, true) }
        save()
        click(R.id.ivMeasurement); click(R.id.trvCarbohydrate)
        pick(R.id.trvCarbohydrate, 0, 4, 5)
        save()
        // Insulin is saved twice: once with the full type typed and confirmed, and once with two
        // letters typed and the first suggestion chosen. Both rows must end with the same full
        // type.
        for (type in listOf("Humalog", "Hu")) {
            click(R.id.ivMeasurement); click(R.id.trvInsulin)
            pick(R.id.trvInsulin, 1, 2, 1)
            click(R.id.trvInsulinType)
            val types = dialog()!!.findViewById<CvAutoComplete>(R.id.autoComplete)
            types.setText(type)
            settle()
            if (type == "Hu") types.run { assertEquals("Humalog", adapter.getItem(0)); onItemClickListener.onItemClick(null, null, 0, 0) }
            else dialog()!!.findViewById<View>(R.id.tvInputDialogOk).performClick()
            settle()
            save()
        }
        click(R.id.ivMeasurement); click(R.id.trvNote)
        typeInDialog(R.id.trvNote, "Séta után")
        save()

        val rows = stored(userId).map { it.type to it.measurementJson!! }
        // Five rows: one blood sugar, one carbohydrate, two insulin and one note.
        assertEquals(5, rows.size)
        val reading = rows.single { it.first == MeasurementType.BLOOD_SUGAR }.second
        assertTrue(reading, reading.contains("\"bloodSugar\":5.6") && reading.contains("\"occasion\":7") && reading.contains("\"mood\":4"))
        assertEquals(2, rows.count { it.first == MeasurementType.INSULIN && it.second.contains("\"milliliter\":12.5,\"insulinType\":\"Humalog\"") })
        assertTrue(rows.any { it.second.contains("\"gramm\":45.0") } && rows.any { it.second.contains("Séta után") })
        // The graph shows the value with a comma decimal and a count of one reading.
        assertShown("5,6", "1 mérés")
        draw()
        assertEquals(2, list(R.id.rvGraphList).adapter!!.itemCount)
        click(R.id.tvDataList)
        assertShown("5,6 mmol/l")
        click(R.id.ivMeasurement); click(R.id.trvCarbohydrate)
        pick(R.id.trvCarbohydrate, 0, 3, 0)
        click(R.id.trvCarbohydrateMeasurementDate)
        (dialog() as DatePickerDialog).updateDate(yesterday.get(Calendar.YEAR) - 1, 10, 20)
        answer()
        save()
        val lastYear = stored(userId).single { it.measurementJson!!.contains("\"gramm\":30.0") }.measurementJson!!
        // The stored date must start with that year followed by -11-20T, so a date in another year
        // is kept as picked.
        assertTrue(lastYear, lastYear.contains("\"measurementDate\":\"${yesterday.get(Calendar.YEAR) - 1}-11-20T"))
    }

    @Test
    fun editsAndDeletesFromTheList() {
        val userId = graphWith({ bs(it, 5.0f, 0) }, { bs(it, 9.0f, 1) })
        click(R.id.tvDataList)
        // Rows run header, today's 5.0, header, yesterday's 9.0; position 1 is today's reading,
        // which is edited to 6.7.
        list(R.id.rvContent).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        follow()
        pick(R.id.clBloodSugar, 0, 6, 7)
        save()
        // Position 3 is yesterday's 9.0, and a long click with the dialog confirmed deletes it.
        list(R.id.rvContent).findViewHolderForAdapterPosition(3)!!.itemView.performLongClick()
        answer()
        // Keeping short texts that end in mmol/l leaves only the value labels.
        assertEquals(listOf("6,7 mmol/l"), shownTexts().filter { it.endsWith("mmol/l") && it.length < 12 })
        val left = stored(userId).single().measurementJson!!
        assertTrue(left, left.contains("\"bloodSugar\":6.7"))
    }

    @Test
    fun listShowsTabsOfTypesWithDataGroupedByDate() {
        graphWith({ bs(it, 5.0f, 0) }, { bs(it, 6.0f, 0) }, { bs(it, 9.0f, 2) },
            { id -> InsulinMeasurementModel().apply { this.id = "i1"; userId = id; userName = "Saját"; measurementDate = Date(); milliliter = 4f; insulinType = "Humalog" } })
        click(R.id.tvDataList)
        // With only blood sugar and insulin stored, the third tab is shown while the second and
        // fourth stay hidden.
        assertTrue(shownTexts().toString(), current.findViewById<View>(R.id.tvThiredTab).isShown)
        assertFalse(current.findViewById<View>(R.id.tvSecondTab).isShown || current.findViewById<View>(R.id.tvFourthTab).isShown)
        val adapter = list(R.id.rvContent).adapter!!
        // The rows are grouped by day: a header (type 1), today's two readings (type 0), then a
        // header and the reading from two days back.
        assertEquals(listOf(1, 0, 0, 1, 0), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        click(R.id.tvThiredTab)
        // The third tab lists the one insulin entry under its day header: 2 items.
        assertEquals(2, list(R.id.rvContent).adapter!!.itemCount)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun graphShowsDayChartsAndAverages() {
        // carbohydrate entries too, one kept without its grams (as a legacy row can be)
        fun carbs(userId: String, g: Float?) = CarbohydrateMeasurementModel().apply { id = "c$g"; this.userId = userId; userName = "Saját"; measurementDate = Date(System.currentTimeMillis() - day); gramm = g }
        // Blood sugar readings 1, 10, 20, 60 and 100 days back with values 4.0, 8.0, 6.0, 10.0 and
        // 3.0, plus two carbohydrate entries from yesterday.
        graphWith({ bs(it, 4.0f, 1) }, { bs(it, 8.0f, 10) }, { bs(it, 6.0f, 20) }, { bs(it, 10.0f, 60) }, { bs(it, 3.0f, 100) }, { carbs(it, null) }, { carbs(it, 20f) })
        // the user has no names yet: the header shows none
        assertEquals(null, current.findViewById<HeaderView>(R.id.headerView).userName)
        draw()
        assertEquals(5, list(R.id.rvGraphList).adapter!!.itemCount)
        fun average(id: Int) = current.findViewById<View>(id).let { v -> listOf(R.id.tvNumberOfDays, R.id.tvBloodSugar, R.id.tvNumberOfMeasurements).map { v.findViewById<android.widget.TextView>(it).text.toString() } }
        // Each window averages the readings inside it. 7 days: 4.0 alone. 14 days: (4+8)/2 = 6.0.
        // 30 days: (4+8+6)/3 = 6.0. 90 days: (4+8+6+10)/4 = 7.0. The reading from 100 days back is
        // in none of them.
        assertEquals(listOf("7 nap", "4,0", "1 mérés"), average(R.id.absvWeek))
        assertEquals(listOf("14 nap", "6,0", "2 mérés"), average(R.id.absvTwoWeek))
        assertEquals(listOf("30 nap", "6,0", "3 mérés"), average(R.id.absvMonth))
        assertEquals(listOf("90 nap", "7,0", "4 mérés"), average(R.id.absvThreeMonth))
        // The first chart joins 8.0, the reading from ten days back, on its left; nothing is
        // newer, so the right side is null.
        assertEquals(listOf(8.0f, null), neighboursOfFirstChart(R.id.rvGraphList))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tappedPointShowsItsOwnReadingInTheTooltip() {
        fun yesterdayAt(hour: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 10) }.time
        graphWith({ bs(it, 6.0f, 1).apply { measurementDate = yesterdayAt(8) } }, { bs(it, 6.0f, 1).apply { measurementDate = yesterdayAt(18) } })
        // the axis's first frame hands its measures to the list, the next one draws the day charts
        draw(); draw()
        // circlePositions holds each drawn point with its coordinates; the point whose reading
        // hour is 18 gets an ACTION_UP at its centre.
        val chart = list(R.id.rvGraphList).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<LineChartView>(R.id.bloodSugarChart)
        fun field(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }.get(chart)
        @Suppress("UNCHECKED_CAST")
        val evening = (field(LineChartView::class.java, "circlePositions") as List<CircleCoordinate>).single { it.circle.everyChartView.first().time!!.get(Calendar.HOUR_OF_DAY) == 18 }
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, evening.circleXPosition, evening.circleYPosition, 0))
        // the same value at 8:10 is not the one tapped
        assertEquals(18, (field(BaseChartView::class.java, "onTouchCartViewList") as ChartViewModelWrapper).everyChartView.single().time!!.get(Calendar.HOUR_OF_DAY))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun averageChartAxisKeepsLowReadingsInView() {
        val user = registerAtBackend()
        // Readings 1, 10 and 20 days back with values 1.5, 3.5 and 9.0, so each tab has a
        // different top value.
        seed(bs(user.userid, 1.5f, 1), bs(user.userid, 3.5f, 10), bs(user.userid, 9.0f, 20))
        loginAs(user.email)
        answer()
        val axis = current.findViewById<ChartYAxisView>(R.id.bloodSugarChartYAxis)
        fun field(name: String) = ChartYAxisView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(axis)
        @Suppress("UNCHECKED_CAST")
        fun labels() = field("yAxisLabelPositions") as List<Pair<Float, Float>>
        fun showTab(id: Int) { click(id); draw() }
        // 30 days, up to 9.0: the normal band is drawn; 7 days, up to 1.5: the axis ends at 2, below the band
        showTab(R.id.tvThiredTab)
        assertTrue(field("greenAreaPosition") != null)
        showTab(R.id.tvBloodSugar)
        assertEquals(null, field("greenAreaPosition"))
        // 14 days, up to 3.5: labels 0, 2 and 4, each within the axis
        showTab(R.id.tvSecondTab)
        // Each label pairs a value with its y position; every y must lie between 0 and the axis
        // height.
        assertTrue(labels().toString(), labels().map { it.first } == listOf(0f, 2f, 4f) && labels().all { it.second in 0f..axis.height.toFloat() })
        // with nothing above zero to show the axis still has its lowest step
        axis.configure(true, 0f, true)
        draw()
        assertEquals(listOf(0f, 2f), labels().map { it.first })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun averageScreenFromTheWelcomeDialog() {
        val user = registerAtBackend()
        // The four readings of the last week sum to 25.0, which averages 6.25 and is shown as 6,3;
        // adding the 5.0 from 20 days back gives 30.0/5 = 6.0 on the 30-day tab.
        seed(bs(user.userid, 3.5f, 1), bs(user.userid, 6.0f, 2), bs(user.userid, 9.0f, 3), bs(user.userid, 6.5f, 4), bs(user.userid, 5.0f, 20))
        loginAs(user.email)
        assertTrue(answer() is AverageBloodSugarMeasurementActivity)
        assertShown("7 nap", "6,3", "4 mérés")
        // The shares 25, 50 and 25 are quarters of the four weekly readings: one, two and one of
        // them.
        assertEquals(Triple(25f, 50f, 25f), current.findViewById<BloodSugarPickerView>(R.id.avarageBloodSugarCircle).constantCirclePercents)
        draw()
        // the circle shows one of the shares that its timer cycles through
        assertTrue(shownTexts().toString(), shownTexts().any { it == "25,0" || it == "50,0" })
        assertEquals(listOf(9.0f, null), neighboursOfFirstChart(R.id.rvAverageGraphList))
        click(R.id.tvThiredTab)
        assertShown("30 nap", "6,0", "5 mérés")
        // offered more width than height, the circle measures a square of the height
        current.findViewById<View>(R.id.seekCircle).run {
            measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            assertEquals(300 to 300, measuredWidth to measuredHeight)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sharesOneReadingAsText() {
        val userId = graphWith({ bs(it, 5.0f, 0) })
        click(R.id.ivMeasurement); click(R.id.trvBloodSugarMeasurement)
        // Digits 0,7,6 enter 7.6.
        pick(R.id.clBloodSugar, 0, 7, 6)
        draw()
        click(R.id.ivShareBloodSugarMeasurement)
        answer(BUTTON_NEGATIVE)
        val text = sentOut.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text uses a dot decimal, unlike the comma shown on screen.
        assertTrue(text, text.startsWith("Vércukorérték (") && text.endsWith("): 7.6 mmol/l"))
        // saved and shared: the screen rebuilt behind the share sheet (turned meanwhile) opens without the sheet
        click(R.id.trvBloodSugarOccasion)
        (dialog() as AlertDialog).listView.run { performItemClick(getChildAt(7), 7, 7) }
        click(R.id.ivShareBloodSugarMeasurement)
        answer()
        // Recreating the activity rebuilds the screen as a configuration change does; settle lets
        // the new instance finish its start.
        current.recreate()
        settle()
        // Two rows remain: the seeded reading and the new one.
        assertEquals(2, stored(userId).size)
        assertFalse(current.findViewById<View>(R.id.bottomSheetDialog).isShown)
    }

    @Test
    fun otherPersonsDataIsReadOnlyAndCanBeDeleted() {
        // A reading of another user id is seeded too, so that person appears on the share list.
        graphWith({ bs(it, 5.0f, 0) }, { bs("other-1", 11.0f, 0, "Kiss Anna") })
        current.findViewById<View>(R.id.tvProfileName).performClick()
        assertTrue(follow() is ShareListActivity)
        // The first entry on the share list opens that person's graph.
        list(R.id.rvContent).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(follow() is MeasurementGraphActivity)
        assertShown("Kiss Anna", "11,0")
        click(R.id.tvDataList)
        // Position 1 is that person's reading under its day header; a long click gives the
        // not-editable message instead of the delete dialog.
        list(R.id.rvContent).findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        assertShown(str(R.string.other_user_measurements_not_editable))
        answer(); pressBack()
        current.findViewById<View>(R.id.tvProfileName).performClick(); follow()
        // The entry's bin button, once the dialog is confirmed, removes the person from the list
        // and deletes all of their rows.
        list(R.id.rvContent).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivRecycleBin).performClick()
        answer()
        assertFalse(shownTexts().contains("Kiss Anna"))
        assertTrue(stored("other-1").isEmpty())
    }

    @Test
    fun deletesDataByTypeFromSettings() {
        val userId = graphWith({ bs(it, 5.0f, 0) },
            { id -> InsulinMeasurementModel().apply { this.id = "i1"; userId = id; userName = "Saját"; measurementDate = Date(); milliliter = 4f; insulinType = "Humalog" } })
        pressBack(); click(R.id.ivSettings); click(R.id.trvDeleteData)
        // Only blood sugar is ticked, so the insulin row stays.
        dialog()!!.findViewById<CheckBox>(R.id.cbBloodSugar).isChecked = true
        dialog()!!.findViewById<View>(R.id.tvOk).performClick()
        assertShown(str(R.string.success_data_delete))
        assertEquals(listOf(MeasurementType.INSULIN), stored(userId).map { it.type })
    }

    @Test
    fun ratePromptFollowsTheTimeRule() {
        graphWith({ bs(it, 5.0f, 0) })
        val prefs = KoinContextHandler.get().get<IPreferences>()
        fun recordNote(): Boolean {
            click(R.id.ivMeasurement); click(R.id.trvNote); typeInDialog(R.id.trvNote, "jegyzet"); click(R.id.ivMeasurement)
            // The prompt counts as shown when a dialog with a Later button is present after
            // saving.
            return dialog()?.findViewById<View>(R.id.tvLater) != null
        }
        // The first save prompts. After Later, the next save does not. A shown time 59 days back
        // still holds the prompt off, and 60 days back brings it again; after already-rated, the
        // next save does not prompt.
        assertTrue(recordNote())
        dialog()!!.findViewById<View>(R.id.tvLater).performClick()
        assertFalse(recordNote())
        prefs.saveDate("RATE_DIALOG_SHOWN_TIME", Date(System.currentTimeMillis() - 59 * day))
        assertFalse(recordNote())
        prefs.saveDate("RATE_DIALOG_SHOWN_TIME", Date(System.currentTimeMillis() - 60 * day))
        assertTrue(recordNote())
        dialog()!!.findViewById<View>(R.id.tvAlreadyRated).performClick()
        assertFalse(recordNote())
    }

    @Test
    fun measurementPushBeforeAnyUserIsChosenLeavesToTheMenu() {
        loginAs(registerAtBackend().email)
        closeActivities()
        // Both measurement push tags, given when no user has been chosen, land on MenuActivity.
        for (tag in listOf("GRAPH", "MEASUREMENT_LIST")) assertTrue(tag, startApp(Intent().putExtra("PUSH_TAG", tag)) is MenuActivity)
    }

    @Test
    fun guestSeesTheRegistrationPrompt() {
        startApp()
        dialog()?.dismiss()
        click(R.id.tvWithoutRegister)
        answer(BUTTON_NEGATIVE)
        // the average screen shows the prompt too and can be left
        launch(Intent(app, AverageBloodSugarMeasurementActivity::class.java))
        assertShown(str(R.string.layout_registration_required))
        pressBack()
        openFromMenu(str(R.string.menu_item_group_measurements), str(R.string.menu_item_measure))
        assertShown(str(R.string.layout_registration_required))
        // The register button leads to OnboardingActivity.
        assertTrue(click(R.id.btnRegister) is OnboardingActivity)
    }

    @Test
    fun measurementsEqualNeitherNullNorAnotherKind() {
        val kinds = listOf(MeasurementModel(), BloodSugarMeasurementModel(), CarbohydrateMeasurementModel(), InsulinMeasurementModel(), NoteMeasurementModel())
        // As with the backend types: one instance per kind plus null, and equals may be true only
        // for the same object.
        for (a in kinds) for (b in kinds + null) assertEquals("$a == $b", a === b, a.equals(b))
    }
}
