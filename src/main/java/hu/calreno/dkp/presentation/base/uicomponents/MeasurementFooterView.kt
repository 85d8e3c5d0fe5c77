/*
 * Drives a bottom sheet from this footer bar for creating, viewing and editing blood sugar,
 * carbohydrate, insulin and note measurements. configure must run first. It stores the sheet and
 * the application context, tags the main button for opening, and installs show and hide listeners
 * that switch the button between open and save modes and reset all state on hide. Opening a sheet,
 * from the button or from showDialog with an existing model, copies the original model into an
 * edited copy, and the sheet's rows and input dialogs change only that copy. Saving checks the
 * edited copy and hands it to the host BaseMeasurementActivity, which also supplies dialogs,
 * formatters, strings and navigation.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import hu.belnenia.cvframeworklibrary.presentation.component.CvAutoComplete
import hu.belnenia.cvframeworklibrary.presentation.component.CvEditText
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.BottomSheetType
import hu.calreno.dkp.enums.Mood
import hu.calreno.dkp.enums.Occasion
import hu.calreno.dkp.enums.TutorialType
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.model.CarbohydrateMeasurementModel
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.model.InsulinMeasurementModel
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.model.NoteMeasurementModel
import hu.calreno.dkp.presentation.measurement.base.BaseMeasurementActivity
import hu.calreno.dkp.presentation.measurement.sharelist.ShareListActivity
import hu.calreno.dkp.presentation.reminder.insulin.InsulinReminderActivity
import hu.calreno.dkp.presentation.tutorial.TutorialActivity
import hu.calreno.dkp.util.IDateHelper

import java.util.Calendar
import java.util.Date

/**
 * Works only inside a BaseMeasurementActivity context, because getActivity falls back to casting
 * the view's context to that type.
 */
class MeasurementFooterView: ConstraintLayout, IDateHelper, IModelConverter {

    /**
     * Set by configure. Every sheet open, layout switch and hide goes through it, so the many !!
     * uses fail if configure has not run.
     */
    private var bottomSheetView: BottomSheetView? = null

    /**
     * When false, the sheet is read-only: row edit handlers are not installed and the main button
     * closes the sheet instead of saving. showDialog sets it, and opening the chooser from the
     * button resets it to true.
     */
    private var isEditable: Boolean = true
    /**
     * Marks a device-imported blood sugar reading. Its value, date and time stay locked even while
     * isEditable is true.
     */
    private var isAccuChekMeasurement: Boolean = false
    /**
     * True when a single-type sheet was opened directly through showDialog. Then the sheet header
     * and goBack close the sheet instead of returning to the chooser.
     */
    private var isStandAloneDialog: Boolean = false
    private var attrs: AttributeSet? = null
    /**
     * Insulin type suggestions. They are reloaded from the activity's saved list right before each
     * insulin sheet opens and feed the type autocomplete adapter.
     */
    var lastCreateInsulinTypes: ArrayList<String>? = null

    /**
     * Button tag values. The show and hide listeners set in configure switch the tag between these
     * two, and measurementMainButtonClicked dispatches on it.
     */
    private val SAVE_MEASUREMENT = "SAVE_MEASUREMENT"
    internal val CREATE_MODIFY_MEASUREMENT = "CREATE_MODIFY_MEASUREMENT"

    /**
     * The sheet the button opens or saves. Each configure method for a sheet overwrites it with
     * its own type, and the hide listener restores the type given to configure.
     */
    private var selectedBottomSheetType: BottomSheetType? = null

    /**
     * Originals being viewed or modified; null means a new entry. They seed the edited copies and
     * are cleared when the sheet hides.
     */
    var bloodSugarMeasurement: BloodSugarMeasurementModel? = null
    var carbohydrateMeasurement: CarbohydrateMeasurementModel? = null
    var insulinMeasurement: InsulinMeasurementModel? = null
    var noteMeasurement: NoteMeasurementModel? = null

    /**
     * Working copies the open sheet writes into. The save branch checks and submits these, so the
     * originals stay untouched while the user edits.
     */
    internal var editedBloodSugarMeasurement: BloodSugarMeasurementModel? = null
    internal var editedCarbohydrateMeasurement: CarbohydrateMeasurementModel? = null
    internal var editedInsulinMeasurement: InsulinMeasurementModel? = null
    private var editedNoteMeasurement: NoteMeasurementModel? = null

    /**
     * Outside listeners, called after the footer has done its own show or hide handling.
     */
    private var hideClickListener: OnHideListener? = null
    private var showClickListener: OnShowListener? = null
    internal var infoClickListener: InfoClickListener? = null

    /**
     * Records the last visibility passed to configureFooterInfoVisibility.
     */
    private var showFooterInfo = false

    private var activity: BaseMeasurementActivity? = null
    /**
     * Uses the activity field when it is set, and otherwise casts the view's context. The cast
     * throws ClassCastException when the context is not a BaseMeasurementActivity.
     */
    internal fun getActivity(): BaseMeasurementActivity = activity ?: context as BaseMeasurementActivity


    /**
     * Built on first access by BloodSugarOccasionOptions and then reused for the life of the view.
     */
    internal val bloodSugarMeasurementOccasionOptions: ArrayList<String> by lazy(BloodSugarOccasionOptions(this))

    /**
     * Source of most user-facing strings in this view. It is set in configure and read with !!, so
     * string lookups fail before that call.
     */
    var applicationContext: Context? = null


    /**
     * Inflates the footer layout into this view and wires the main and info buttons. Each
     * constructor repeats these steps.
     */
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.component_measurement_footer, this)
        attrs?.let {
            readXmlAttrs(it)
        }

        findViewById<ImageView>(R.id.ivMeasurement).setOnClickListener(MeasurementButtonClickListener(this))
        findViewById<ImageView>(R.id.ivInfo).setOnClickListener(InfoButtonClickListener(this))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.component_measurement_footer, this)
        this.attrs?.let {
            readXmlAttrs(it)
        }

        findViewById<ImageView>(R.id.ivMeasurement).setOnClickListener(MeasurementButtonClickListener(this))
        findViewById<ImageView>(R.id.ivInfo).setOnClickListener(InfoButtonClickListener(this))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(getContext(), R.layout.component_measurement_footer, this)
        this.attrs?.let {
            readXmlAttrs(it)
        }

        findViewById<ImageView>(R.id.ivMeasurement).setOnClickListener(MeasurementButtonClickListener(this))
        findViewById<ImageView>(R.id.ivInfo).setOnClickListener(InfoButtonClickListener(this))

        // Stores the attribute set and reads the initial sheet type and footer-info flag from it,
        // after the layout exists and the buttons are wired.
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    /**
     * Asks for confirmation, placing the current user's name between two localized message halves.
     * OK dismisses the dialog and re-runs the main button action, so the open or save it would
     * have done goes ahead. Cancel is handled by CancelDialogClickListener.
     */
    internal fun showNotLoggedInUserQuestionDialog(currentUserName: String) {
        val alertDialog = getActivity().buildDialog(
            message = "${getActivity().getString(R.string.waring_register_measurement_only_with_current_user_first_part)} $currentUserName ${getActivity().getString(R.string.waring_register_measurement_only_with_current_user_second_part)}"
        ) as AlertDialog

        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getActivity().getString(R.string.ok)
        ) { _, _ ->
            alertDialog.dismiss()
            measurementMainButtonClicked()
        }

        alertDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getActivity().getString(R.string.cancel),
            CancelDialogClickListener(alertDialog)
        )

        alertDialog.show()
    }

    /**
     * Single entry point for the footer button. With the open tag, it shows the sheet layout for
     * selectedBottomSheetType and configures it. With the save tag, it checks the edited copy of
     * that type and passes it to the activity. A null type does nothing, and so does any other
     * tag, such as before configure has run.
     */
    internal fun measurementMainButtonClicked() {
        val measurementImageView = findViewById<ImageView>(R.id.ivMeasurement)
        // The tag tells whether the button opens a sheet or saves the one being shown
        val tag = measurementImageView.tag

        if (tag == CREATE_MODIFY_MEASUREMENT) {
            when (selectedBottomSheetType) {
                BottomSheetType.MEASUREMENT_CHOOSER -> {
                    // Opening the chooser clears flags that a previous showDialog may have left,
                    // so new entries start editable and not device-locked.
                    isEditable = true
                    isAccuChekMeasurement = false

                    // The configure methods accept a null layout and then return without doing
                    // anything.
                    configureChooserDialog(bottomSheetView!!.show(R.layout.component_create_measurement_chooser))
                }

                BottomSheetType.BLOOD_SUGAR -> {
                    configureBloodSugarMeasurementDialog(
                        bottomSheetView!!.show(R.layout.component_create_blood_sugar_measurement),
                        isStandAloneDialog
                    )
                }

                BottomSheetType.CARBOHYDRATE -> {
                    configureCarbohydrateMeasurementDialog(
                        bottomSheetView!!.show(R.layout.component_create_carbohydrate_measurement),
                        isStandAloneDialog
                    )
                }

                BottomSheetType.INSULIN -> {
                    // Suggestions are refreshed before the sheet is configured, because the
                    // insulin sheet builds its autocomplete adapter from this list.
                    lastCreateInsulinTypes = getActivity().getSavedInsulinTypes()

                    configureInsulinMeasurementDialog(
                        bottomSheetView!!.show(R.layout.component_create_insulin_measurement),
                        isStandAloneDialog
                    )
                }

                BottomSheetType.NOTE -> {
                    configureNoteMeasurementDialog(
                        bottomSheetView!!.show(R.layout.component_create_note_measurement),
                        isStandAloneDialog
                    )
                }

                else -> {
                }
            }
        } else if (tag == SAVE_MEASUREMENT) {
            // A read-only sheet shows a close icon, so here the button only hides it.
            if (!isEditable) {
                bottomSheetView!!.hide()
                return
            }

            when (selectedBottomSheetType) {
                BottomSheetType.BLOOD_SUGAR -> {
                    // Saves without sharing. The occasion check happens in
                    // saveBloodSugarMeasurement.
                    saveBloodSugarMeasurement(false)
                    return
                }

                BottomSheetType.CARBOHYDRATE -> {
                    // Rejects both null and exactly 0 grams. The carbohydrate input dialog turns
                    // blank or unparseable text into 0, so those inputs also end here.
                    if (editedCarbohydrateMeasurement!!.gramm == null || (editedCarbohydrateMeasurement!!.gramm == 0.0f)) {
                        getActivity().showOkDialog(applicationContext!!.getString(R.string.error_carbohydrate_empty))
                        return
                    }

                    getActivity().saveMeasurementClicked(editedCarbohydrateMeasurement!!)
                    return
                }

                BottomSheetType.INSULIN -> {
                    // The insulin type is required but the amount is not: a missing amount is
                    // saved as 0.
                    if (editedInsulinMeasurement!!.insulinType.isNullOrBlank()) {
                        getActivity().showOkDialog(applicationContext!!.getString(R.string.error_insulin_and_type_empty))
                        return
                    }

                    if (editedInsulinMeasurement!!.milliliter == null) {
                        editedInsulinMeasurement!!.milliliter = 0.0f
                    }

                    getActivity().saveMeasurementClicked(editedInsulinMeasurement!!)
                    return
                }

                BottomSheetType.NOTE -> {
                    // Rejects empty or whitespace-only notes.
                    if (editedNoteMeasurement!!.note.isNullOrBlank()) {
                        getActivity().showOkDialog(applicationContext!!.getString(R.string.error_note_empty))
                        return
                    }

                    getActivity().saveMeasurementClicked(editedNoteMeasurement)
                    return
                }

                else -> {
                }
            }

            // Reached only for types without a save case, such as the chooser. Each save case
            // above returns without hiding the sheet here.
            bottomSheetView!!.hide()
        }
    }

    /**
     * Reads two styled attributes by index: index 0 picks the initial sheet type by enum ordinal,
     * and index 1 the footer-info flag. For example, a value of 2 selects
     * BottomSheetType.values()[2]. The default -1, or any value at or past the enum size, leaves
     * the type unchanged.
     */
    private fun readXmlAttrs(attrs: AttributeSet) {
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.MeasurementFooterView,
            0, 0
        )

        val showFooterInfo = typedArray.getBoolean(1, false)

        var infoText: String? = null

        // Share list screens get no info text, so the label stays hidden there.
        if (getActivity() !is ShareListActivity) {
            infoText = getActivity().getLanguageString(R.string.blood_sugar)
        }

        configureFooterInfoVisibility(showFooterInfo, infoText)

        val buttonType = typedArray.getInt(0, -1)

        if ((buttonType >= 0) && (buttonType < BottomSheetType.values().size)) {
            selectedBottomSheetType = BottomSheetType.values()[buttonType]
        }

        // The TypedArray must be recycled once it has been read.
        typedArray.recycle()
    }

    /**
     * Shows or hides the blood sugar legend: the normal, high and low rows plus the info icon. The
     * label row then depends on infoText alone. For example, (false, insulin label) hides the
     * legend but shows the label, while (true, null) shows the legend but hides the label.
     */
    fun configureFooterInfoVisibility(visible: Boolean,  infoText: String? = null) {
        showFooterInfo = visible

        if (visible) {
            findViewById<TextView>(R.id.tvInfoText).visibility = View.VISIBLE
            findViewById<View>(R.id.vNormalBloodSugar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNormalBloodSugar).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clHighBloodSugar).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clLowBloodSugar).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivInfo).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvInfoText).visibility = View.GONE
            findViewById<View>(R.id.vNormalBloodSugar).visibility = View.GONE
            findViewById<TextView>(R.id.tvNormalBloodSugar).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clHighBloodSugar).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clLowBloodSugar).visibility = View.GONE
            findViewById<ImageView>(R.id.ivInfo).visibility = View.GONE
        }

        if (infoText != null) {
            findViewById<TextView>(R.id.tvInfoText).text = infoText
            findViewById<TextView>(R.id.tvInfoText).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvInfoText).visibility = View.GONE
        }
    }

    /**
     * Opens the sheet for an existing measurement. The model's subtype picks the sheet and becomes
     * the original that the edited copy starts from; any other subtype opens the chooser in
     * non-standalone mode. This routes through measurementMainButtonClicked, so it opens a sheet
     * only while the button carries the open tag, meaning while the sheet is hidden. With the save
     * tag it runs the save branch instead.
     */
    fun showDialog(measurementModel: MeasurementModel, isEditable: Boolean = true, isAccuChekMeasurement: Boolean = false) {
        this.isEditable = isEditable
        this.isAccuChekMeasurement = isAccuChekMeasurement
        // In standalone mode, headers and goBack close the sheet instead of returning to the
        // chooser.
        isStandAloneDialog = true

        if (measurementModel is BloodSugarMeasurementModel) {
            selectedBottomSheetType = BottomSheetType.BLOOD_SUGAR
            bloodSugarMeasurement = measurementModel
        } else if (measurementModel is CarbohydrateMeasurementModel) {
            selectedBottomSheetType = BottomSheetType.CARBOHYDRATE
            carbohydrateMeasurement = measurementModel
        } else if (measurementModel is InsulinMeasurementModel) {
            selectedBottomSheetType = BottomSheetType.INSULIN
            insulinMeasurement = measurementModel
        } else if (measurementModel is NoteMeasurementModel) {
            selectedBottomSheetType = BottomSheetType.NOTE
            noteMeasurement = measurementModel
        } else {
            selectedBottomSheetType = BottomSheetType.MEASUREMENT_CHOOSER
            isStandAloneDialog = false
        }

        measurementMainButtonClicked()
    }

    /**
     * Back navigation. From a type sheet reached through the chooser, it swaps back to the chooser
     * in place. From the chooser or a standalone sheet, it closes.
     */
    fun goBack() {
        if ((selectedBottomSheetType != BottomSheetType.MEASUREMENT_CHOOSER) && !isStandAloneDialog) {
            configureChooserDialog(bottomSheetView!!.switchLayout(R.layout.component_create_measurement_chooser))
        } else {
            bottomSheetView!!.hide()
        }
    }

    /**
     * Sets up the chooser layout. It hides footer info, marks the chooser as selected, and makes
     * each row switch the open sheet to that type's layout without closing it.
     */
    private fun configureChooserDialog(dialog: ConstraintLayout?) {
        if (dialog == null) {
            return
        }

        configureFooterInfoVisibility(false)
        selectedBottomSheetType = BottomSheetType.MEASUREMENT_CHOOSER

        dialog.findViewById<ConstraintLayout>(R.id.clNewMeasurementTitle).setOnClickListener {
            bottomSheetView!!.hide()
        }

        // Each row switches the layout in place, so the sheet stays open while the measurement
        // type changes.
        dialog.findViewById<ConstraintLayout>(R.id.trvBloodSugarMeasurement).setOnClickListener {
            configureBloodSugarMeasurementDialog(
                bottomSheetView!!.switchLayout(R.layout.component_create_blood_sugar_measurement),
                isStandAloneDialog
            )
        }

        dialog.findViewById<ConstraintLayout>(R.id.trvInsulin).setOnClickListener {
            // Suggestions reload here as well, before the insulin sheet builds its adapter.
            lastCreateInsulinTypes = getActivity().getSavedInsulinTypes()
            configureInsulinMeasurementDialog(
                bottomSheetView!!.switchLayout(R.layout.component_create_insulin_measurement),
                isStandAloneDialog
            )
        }

        dialog.findViewById<ConstraintLayout>(R.id.trvCarbohydrate).setOnClickListener {
            configureCarbohydrateMeasurementDialog(
                bottomSheetView!!.switchLayout(R.layout.component_create_carbohydrate_measurement),
                isStandAloneDialog
            )
        }

        dialog.findViewById<ConstraintLayout>(R.id.trvNote).setOnClickListener {
            configureNoteMeasurementDialog(
                bottomSheetView!!.switchLayout(R.layout.component_create_note_measurement),
                isStandAloneDialog
            )
        }
    }

    /**
     * Sets up the note sheet. It copies the original note, if any, into a fresh edited copy, shows
     * its text, and builds one input dialog that edits the copy. The Done key and the OK button
     * both write the typed text to the copy and to the row.
     */
    private fun configureNoteMeasurementDialog(dialog: ConstraintLayout?, isStandalone: Boolean) {
        if (dialog == null) {
            return
        }

        // A non-blank original note means this is a modification, so the header title changes.
        if (!noteMeasurement?.note.isNullOrBlank()) {
            dialog.findViewById<CreateMeasurementHeaderView>(R.id.clNoteMeasurementTitle).title = context.getString(R.string.modify_note)
        }

        configureFooterInfoVisibility(false)

        // Copies field by field so that edits never touch noteMeasurement. A new note gets the
        // current time as its date.
        editedNoteMeasurement = NoteMeasurementModel()
        editedNoteMeasurement!!.userName = noteMeasurement?.userName
        editedNoteMeasurement!!.userId = noteMeasurement?.userId
        editedNoteMeasurement!!.id = noteMeasurement?.id
        editedNoteMeasurement!!.measurementDate = noteMeasurement?.measurementDate ?: Date()
        editedNoteMeasurement!!.modifyDate = noteMeasurement?.modifyDate
        editedNoteMeasurement!!.sharedId = noteMeasurement?.sharedId
        editedNoteMeasurement!!.note = noteMeasurement?.note

        selectedBottomSheetType = BottomSheetType.NOTE

        val noteView = dialog.findViewById<TextRowView>(R.id.trvNote)
        noteView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        noteMeasurement?.note?.let { noteView.description = it }

        // Built once per sheet setup and reused on every row tap, so its text is reset from the
        // edited copy each time it opens.
        val noteDialog = getActivity().buildDialog(
            R.layout.component_create_new_measurement_inputfield_dialog,
            widthPercent = 0.98
        )

        // A read-only sheet never opens the input dialog; the row only shows the note.
        if (isEditable) {
            noteView.setOnClickListener {
                val editText = noteDialog.findViewById<CvEditText>(R.id.editText)
                // The shared input layout holds both an edit text and an autocomplete. Notes use
                // the plain edit text and hide the other.
                editText.visibility = View.VISIBLE

                val autoComplete = noteDialog.findViewById<CvAutoComplete>(R.id.autoComplete)
                autoComplete.visibility = View.GONE

                noteDialog.findViewById<CvEditText>(R.id.editText).setText(editedNoteMeasurement!!.note)

                val dialogTitle = noteDialog.findViewById<TextView>(R.id.tvInputDialogTitle)
                dialogTitle.text = applicationContext!!.getString(R.string.note)

                noteDialog.show()

                ViewHelper.showKeyboardOn(noteDialog.findViewById<CvEditText>(R.id.editText))
            }
        }

        // Returns true for every action, so the edit text consumes them all. Only Done commits the
        // text.
        noteDialog.findViewById<CvEditText>(R.id.editText).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                editedNoteMeasurement!!.note = noteDialog.findViewById<CvEditText>(R.id.editText).text.toString()
                noteView.description = editedNoteMeasurement!!.note

                noteDialog.dismiss()
            }

            true
        }

        noteDialog.findViewById<TextView>(R.id.tvInputDialogCancel).setOnClickListener(NoteDialogCancelClickListener(noteDialog))

        noteDialog.findViewById<TextView>(R.id.tvInputDialogOk).setOnClickListener {
            editedNoteMeasurement!!.note = noteDialog.findViewById<CvEditText>(R.id.editText).text.toString()
            noteView.description = editedNoteMeasurement!!.note
            ViewHelper.hideKeyboardOn(noteDialog.findViewById<CvEditText>(R.id.editText))
            noteDialog.dismiss()
        }

        // The safe call skips the handler when the layout has no view with this id.
        dialog.findViewById<CreateMeasurementHeaderView>(R.id.clNewNoteMeasurementTitle)?.setOnClickListener {
            if (isStandalone) {
                bottomSheetView!!.hide()
            } else {
                configureChooserDialog(bottomSheetView!!.switchLayout(R.layout.component_create_measurement_chooser))
            }
        }
    }

    /**
     * Sets up the blood sugar sheet. It fills an edited copy from the original or from defaults,
     * shows date, time, occasion, mood and value, and installs editors unless the sheet is
     * read-only. For device readings, value, date and time stay locked while occasion and mood
     * remain editable.
     */
    private fun configureBloodSugarMeasurementDialog(dialog: ConstraintLayout?, isStandalone: Boolean) {
        if (dialog == null) {
            return
        }

        // Only this sheet turns the legend on; the other sheets pass false.
        configureFooterInfoVisibility(true, getActivity().getLanguageString(R.string.blood_sugar))

        editedBloodSugarMeasurement = BloodSugarMeasurementModel()
        editedBloodSugarMeasurement!!.userName = bloodSugarMeasurement?.userName
        editedBloodSugarMeasurement!!.userId = bloodSugarMeasurement?.userId
        editedBloodSugarMeasurement!!.id = bloodSugarMeasurement?.id
        editedBloodSugarMeasurement!!.measurementDate = bloodSugarMeasurement?.measurementDate ?: Date()
        editedBloodSugarMeasurement!!.modifyDate = bloodSugarMeasurement?.modifyDate
        editedBloodSugarMeasurement!!.sharedId = bloodSugarMeasurement?.sharedId
        editedBloodSugarMeasurement!!.mood = bloodSugarMeasurement?.mood
        // A new reading starts with Occasion.NONE. The save check rejects that unless the reading
        // came from a device, so the user must pick an occasion.
        editedBloodSugarMeasurement!!.occasion = bloodSugarMeasurement?.occasion ?: Occasion.NONE
        // A new reading starts the picker at 0.6f.
        editedBloodSugarMeasurement!!.bloodSugar = bloodSugarMeasurement?.bloodSugar ?: 0.6f
        editedBloodSugarMeasurement!!.accuChekDeviceModel = bloodSugarMeasurement?.accuChekDeviceModel

        selectedBottomSheetType = BottomSheetType.BLOOD_SUGAR

        val measurementDateView = dialog.findViewById<TextRowView>(R.id.trvBloodSugarMeasurementDate)
        val occasionView = dialog.findViewById<TextRowView>(R.id.trvBloodSugarOccasion)
        val timeView = dialog.findViewById<TextRowView>(R.id.trvBloodSugarMeasurementTime)

        val moodSeekBar = dialog.findViewById<SeekBar>(R.id.sbMood)
        val moodTextView = dialog.findViewById<TextView>(R.id.tvMood)
        val bloodSugarViewTitle = dialog.findViewById<CreateMeasurementHeaderView>(R.id.clNewBloodSugarMeasurementTitle)
        val shareBloodSugarMeasurementImageView = dialog.findViewById<ImageView>(R.id.ivShareBloodSugarMeasurement)
        val bloodSugarView = dialog.findViewById<BloodSugarPickerView>(R.id.bloodSugarCircleView)
        val scrollView = dialog.findViewById<ScrollView>(R.id.svCreateBloodSugar)

        // Rows show the original's values, or the current time for a new entry, matching the date
        // the copy received above.
        measurementDateView.description = (bloodSugarMeasurement?.measurementDate ?: Date()).formatYearMonthDate()
        occasionView.description = bloodSugarMeasurement?.occasion.toOccasionString(applicationContext!!)
        timeView.description = (bloodSugarMeasurement?.measurementDate ?: Date()).formatHourMinute(context)

        moodTextView.text = bloodSugarMeasurement?.mood.toMoodString(applicationContext!!)
        moodTextView.visibility = if (bloodSugarMeasurement?.mood == null) View.GONE else View.VISIBLE
        // With no mood, this sets -1, which SeekBar clamps to its minimum, and the mood label
        // stays hidden.
        moodSeekBar.progress = bloodSugarMeasurement?.mood?.ordinal ?: -1

        // The !! holds because the copy always has a value here, either from the original or from
        // the default.
        bloodSugarView.setBloodSugar(editedBloodSugarMeasurement!!.bloodSugar!!)

        bloodSugarViewTitle.setOnClickListener {
            if (isStandalone) {
                bottomSheetView!!.hide()
            } else {
                configureChooserDialog(bottomSheetView!!.switchLayout(R.layout.component_create_measurement_chooser))
            }
        }

        // The header's info icon opens the device-sync tutorial.
        bloodSugarViewTitle.setOnHeaderInfoClickedListener(object : CreateMeasurementHeaderView.HeaderInfoClickListener {
            override fun onClick() {
                getActivity().navigate(
                    TutorialActivity::class.java,
                    Pair(
                        "tutorialType",
                        TutorialType.ACCU_CHEK_SYNC.name
                    )
                )
            }
        })

        if (isEditable && !isAccuChekMeasurement) {
            // Picker changes go straight into the edited copy.
            bloodSugarView.setOnBloodSugarProgressChangedListener(object : BloodSugarPickerView.BloodSugarProgressChangedListener {
                override fun onProgressChanged(bloodSugar: Float) {
                    editedBloodSugarMeasurement!!.bloodSugar = bloodSugar
                }

                override fun onStartTouchTracking() {
                    // Stops the enclosing ScrollView from treating a drag on the picker as a
                    // scroll until the touch ends.
                    scrollView.requestDisallowInterceptTouchEvent(true)
                }

                override fun onStopTouchTracking() {
                    scrollView.requestDisallowInterceptTouchEvent(false)
                }
            })

            // One calendar, seeded from the copy's date, is shared by the date and time picks, so
            // each pick keeps the other's fields. For example, starting at 14:30, picking day 40
            // of a year keeps 14:30, and then picking 09:15 keeps day 40.
            val calendar = Calendar.getInstance()
            calendar.time = editedBloodSugarMeasurement!!.measurementDate!!

            configureDatePicker(measurementDateView, false, { date ->
                editedBloodSugarMeasurement!!.measurementDate = calendar.also {
                    it.set(Calendar.YEAR, date.get(Calendar.YEAR))
                    it.set(Calendar.DAY_OF_YEAR, date.get(Calendar.DAY_OF_YEAR))
                }.time
            })

            configureTimePicker(timeView, { date ->
                editedBloodSugarMeasurement!!.measurementDate = calendar.also {
                    it.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY))
                    it.set(Calendar.MINUTE, date.get(Calendar.MINUTE))
                }.time
            })
        } else {
            // For read-only or device readings, the picker ignores drags.
            bloodSugarView.isEditable = false
        }

        // Only isEditable gates occasion, mood and sharing, so these stay editable for device
        // readings too.
        if (isEditable) {
            occasionView.setOnClickListener(OccasionClickListener(this, occasionView))

            moodSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags update the label and the copy; programmatic progress changes
                    // are ignored.
                    if (fromUser == false) {
                        return
                    }

                    // Progress 0 hides the label, and 1 to 5 show the matching mood text.
                    when (progress) {
                        0 -> moodTextView.visibility = View.GONE
                        1 -> {
                            moodTextView.text = applicationContext!!.getString(R.string.measurement_mood_very_weak)
                            if (moodTextView.visibility == View.GONE) {
                                moodTextView.visibility = View.VISIBLE
                            }
                        }
                        2 -> {
                            moodTextView.text = applicationContext!!.getString(R.string.measurement_mood_weak)
                            if (moodTextView.visibility == View.GONE) {
                                moodTextView.visibility = View.VISIBLE
                            }
                        }
                        3 -> {
                            moodTextView.text = applicationContext!!.getString(R.string.measurement_mood_normal)
                            if (moodTextView.visibility == View.GONE) {
                                moodTextView.visibility = View.VISIBLE
                            }
                        }
                        4 -> {
                            moodTextView.text = applicationContext!!.getString(R.string.measurement_mood_good)
                            if (moodTextView.visibility == View.GONE) {
                                moodTextView.visibility = View.VISIBLE
                            }
                        }
                        5 -> {
                            moodTextView.text = applicationContext!!.getString(R.string.measurement_mood_perfect)
                            if (moodTextView.visibility == View.GONE) {
                                moodTextView.visibility = View.VISIBLE
                            }
                        }
                    }

                    // Progress indexes Mood.values() directly, so progress 0 stores the first
                    // constant.
                    editedBloodSugarMeasurement!!.mood = Mood.values()[progress]
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })

            // Sharing is offered only on editable sheets.
            shareBloodSugarMeasurementImageView.setOnClickListener(ShareClickListener(this))
        } else {
            // In read-only mode the mood is fixed and the share icon is removed.
            moodSeekBar.isEnabled = false
            shareBloodSugarMeasurementImageView.visibility = View.GONE
        }
    }

    /**
     * Sets up the insulin sheet. It copies the original into an edited copy, shows date, time,
     * amount and type, and builds one input dialog whose autocomplete edits the type using the
     * suggestions loaded before opening. The amount row, the autocomplete and the dialog buttons
     * hand off to listener classes that receive this view, the type row and the dialog.
     */
    private fun configureInsulinMeasurementDialog(dialog: ConstraintLayout?, isStandalone: Boolean) {
        if (dialog == null) {
            return
        }

        // The legend is hidden but the insulin label still shows, because the label follows
        // infoText alone.
        configureFooterInfoVisibility(false, getActivity().getLanguageString(R.string.insulin))

        editedInsulinMeasurement = InsulinMeasurementModel()
        editedInsulinMeasurement!!.userName = insulinMeasurement?.userName
        editedInsulinMeasurement!!.userId = insulinMeasurement?.userId
        editedInsulinMeasurement!!.id = insulinMeasurement?.id
        editedInsulinMeasurement!!.measurementDate = insulinMeasurement?.measurementDate ?: Date()
        editedInsulinMeasurement!!.modifyDate = insulinMeasurement?.modifyDate
        editedInsulinMeasurement!!.sharedId = insulinMeasurement?.sharedId
        editedInsulinMeasurement!!.milliliter = insulinMeasurement?.milliliter
        editedInsulinMeasurement!!.insulinType = insulinMeasurement?.insulinType

        selectedBottomSheetType = BottomSheetType.INSULIN

        val measurementDateView = dialog.findViewById<TextRowView>(R.id.trvInsulinMeasurementDate)
        val timeView = dialog.findViewById<TextRowView>(R.id.trvInsulinMeasurementTime)
        val insulinView = dialog.findViewById<TextRowView>(R.id.trvInsulin)
        val insulinTypeView = dialog.findViewById<TextRowView>(R.id.trvInsulinType)
        val setInsulinReminderView = dialog.findViewById<TextRowView>(R.id.trvSetInsulinReminder)

        measurementDateView.description = (insulinMeasurement?.measurementDate ?: Date()).formatYearMonthDate()
        timeView.description = (insulinMeasurement?.measurementDate ?: Date()).formatHourMinute(context)
        // The amount text comes from the activity's formatter, which receives the original amount
        // even when it is null.
        insulinView.description = getActivity().formatter.getInsulinString(applicationContext!!, insulinMeasurement?.milliliter)
        insulinTypeView.description = insulinMeasurement?.insulinType

        val insulinDialog = getActivity().buildDialog(
            R.layout.component_create_new_measurement_inputfield_dialog,
            widthPercent = 0.98
        )

        // Decimal number input, limited to 7 characters.
        insulinDialog.findViewById<CvEditText>(R.id.editText).inputType = (EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_FLAG_DECIMAL)
        insulinDialog.findViewById<CvEditText>(R.id.editText).setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(7)))

        // Suggestions exist only if they were loaded before opening; otherwise the autocomplete
        // gets no adapter.
        if (lastCreateInsulinTypes != null) {
            val adapter = ArrayAdapter(
                context, R.layout.component_autocomplete_list_item,
                R.id.autoCompleteItem, lastCreateInsulinTypes!!.toList())

            insulinDialog.findViewById<CvAutoComplete>(R.id.autoComplete).setAdapter(adapter)
        }

        if (isEditable) {
            // Edit handlers are installed only on editable sheets; the reminder link further down
            // works either way.
            insulinView.setOnClickListener(InsulinClickListener(this, insulinView))

            insulinTypeView.setOnClickListener {
                // Prefills the field with the copy's current type, so reopening shows the last
                // entry.
                insulinDialog.findViewById<CvAutoComplete>(R.id.autoComplete).setText(editedInsulinMeasurement!!.insulinType)
                insulinDialog.findViewById<TextView>(R.id.tvInputDialogTitle).text = applicationContext!!.getString(R.string.insulin_type)
                insulinDialog.show()

                ViewHelper.showKeyboardOn(insulinDialog.findViewById<CvAutoComplete>(R.id.autoComplete))
            }

            insulinDialog.findViewById<CvAutoComplete>(R.id.autoComplete).setOnItemClickListener(
                InsulinItemClickListener(
                    this,
                    insulinTypeView,
                    insulinDialog
                )
            )

            insulinDialog.findViewById<CvAutoComplete>(R.id.autoComplete).setOnEditorActionListener(
                InsulinEditorActionListener(
                    this,
                    insulinTypeView,
                    insulinDialog
                )
            )

            insulinDialog.findViewById<TextView>(R.id.tvInputDialogOk).setOnClickListener(
                InsulinOkClickListener(
                    this,
                    insulinTypeView,
                    insulinDialog
                )
            )

            insulinDialog.findViewById<TextView>(R.id.tvInputDialogCancel).setOnClickListener(InsulinCancelClickListener(insulinDialog))

            if (isEditable) {
                // Shared-calendar scheme: date picks set year and day of year, time picks set hour
                // and minute, and each writes a fresh Date into the copy.
                val calendar = Calendar.getInstance()
                calendar.time = editedInsulinMeasurement!!.measurementDate!!

                configureDatePicker(measurementDateView, false, { date ->
                    calendar.set(Calendar.YEAR, date.get(Calendar.YEAR))
                    calendar.set(Calendar.DAY_OF_YEAR, date.get(Calendar.DAY_OF_YEAR))
                    editedInsulinMeasurement!!.measurementDate = calendar.time
                })

                configureTimePicker(timeView, { date ->
                    calendar.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY))
                    calendar.set(Calendar.MINUTE, date.get(Calendar.MINUTE))
                    editedInsulinMeasurement!!.measurementDate = calendar.time
                })
            }
        }

        // Opens the insulin reminder screen whatever the value of isEditable.
        setInsulinReminderView.setOnClickListener { getActivity().navigate(InsulinReminderActivity::class.java) }

        dialog.findViewById<CreateMeasurementHeaderView>(R.id.clNewInsulinMeasurementTitle).setOnClickListener {
            if (isStandalone) {
                bottomSheetView!!.hide()
            } else {
                configureChooserDialog(bottomSheetView!!.switchLayout(R.layout.component_create_measurement_chooser))
            }
        }
    }

    /**
     * Sets up the carbohydrate sheet with the same copy-then-edit scheme. Its input dialog parses
     * the typed grams and treats blank or unparseable text as 0, which the save check then
     * rejects.
     */
    private fun configureCarbohydrateMeasurementDialog(dialog: ConstraintLayout?, isStandalone: Boolean) {
        if (dialog == null) {
            return
        }

        configureFooterInfoVisibility(false, getActivity().getLanguageString(R.string.carbohydrate))

        editedCarbohydrateMeasurement = CarbohydrateMeasurementModel()

        editedCarbohydrateMeasurement!!.userName = carbohydrateMeasurement?.userName
        editedCarbohydrateMeasurement!!.userId = carbohydrateMeasurement?.userId
        editedCarbohydrateMeasurement!!.id = carbohydrateMeasurement?.id
        editedCarbohydrateMeasurement!!.measurementDate = carbohydrateMeasurement?.measurementDate ?: Date()
        editedCarbohydrateMeasurement!!.modifyDate = carbohydrateMeasurement?.modifyDate
        editedCarbohydrateMeasurement!!.sharedId = carbohydrateMeasurement?.sharedId
        editedCarbohydrateMeasurement!!.gramm = carbohydrateMeasurement?.gramm

        selectedBottomSheetType = BottomSheetType.CARBOHYDRATE

        val measurementDateView = dialog.findViewById<TextRowView>(R.id.trvCarbohydrateMeasurementDate)
        val timeView = dialog.findViewById<TextRowView>(R.id.trvCarbohydrateMeasurementTime)
        val carbohydrateView = dialog.findViewById<TextRowView>(R.id.trvCarbohydrate)

        measurementDateView.description = (carbohydrateMeasurement?.measurementDate ?: Date()).formatYearMonthDate()
        timeView.description = (carbohydrateMeasurement?.measurementDate ?: Date()).formatHourMinute(context)
        // A null original amount is passed to the formatter as it is.
        carbohydrateView.description = getActivity().formatter.getCarbohydrateString(applicationContext!!, carbohydrateMeasurement?.gramm)

        val carbohydrateDialog = getActivity().buildDialog(
            R.layout.component_create_new_measurement_inputfield_dialog,
            widthPercent = 0.98
        )

        // Uses a decimal keyboard. The length cap is the length of Float.MAX_VALUE's text form,
        // "3.4028235E38", which is 12 characters.
        carbohydrateDialog.findViewById<CvEditText>(R.id.editText).inputType = (
                EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_FLAG_DECIMAL
                )

        carbohydrateDialog.findViewById<CvEditText>(R.id.editText).setFilters(
            arrayOf<InputFilter>(
                InputFilter.LengthFilter(
                    Float.MAX_VALUE.toString().length
                )
            )
        )

        if (isEditable) {
            carbohydrateView.setOnClickListener(CarbohydrateClickListener(this, carbohydrateView))
        }

        // Done and OK parse the text the same way: "12.5" gives 12.5, while "" or "1.2.3" give 0,
        // which the row shows and the save check rejects. Returning true consumes every editor
        // action.
        carbohydrateDialog.findViewById<CvEditText>(R.id.editText).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                var value = 0.0f
                if (carbohydrateDialog.findViewById<CvEditText>(R.id.editText).text.toString().isNotBlank()) {
                    value = carbohydrateDialog.findViewById<CvEditText>(R.id.editText).text.toString().toFloatOrNull() ?: 0.0f
                }

                carbohydrateView.description = getActivity().formatter.getCarbohydrateString(applicationContext!!, value)

                editedCarbohydrateMeasurement!!.gramm = value

                carbohydrateDialog.dismiss()
            }

            true
        }

        carbohydrateDialog.findViewById<TextView>(R.id.tvInputDialogCancel).setOnClickListener(CarbohydrateCancelClickListener(carbohydrateDialog))

        carbohydrateDialog.findViewById<TextView>(R.id.tvInputDialogOk).setOnClickListener {
            var value = 0.0f
            if (carbohydrateDialog.findViewById<CvEditText>(R.id.editText).text.toString().isNotBlank()) {
                value = carbohydrateDialog.findViewById<CvEditText>(R.id.editText).text.toString().toFloatOrNull() ?: 0.0f
            }

            carbohydrateView.description = getActivity().formatter.getCarbohydrateString(applicationContext!!,  value)

            editedCarbohydrateMeasurement!!.gramm = value

            carbohydrateDialog.dismiss()
        }

        dialog.findViewById<CreateMeasurementHeaderView>(R.id.clCarbohydrateMeasurementTitle).setOnClickListener {
            if (isStandalone) {
                bottomSheetView!!.hide()
            } else {
                configureChooserDialog(bottomSheetView!!.switchLayout(R.layout.component_create_measurement_chooser))
            }
        }

        // Date and time edits share one calendar, as in the other sheets, and are installed only
        // on editable sheets.
        if (isEditable) {
            val calendar = Calendar.getInstance()
            calendar.time = editedCarbohydrateMeasurement!!.measurementDate!!

            configureDatePicker(measurementDateView, false, { date ->
                calendar.set(Calendar.YEAR, date.get(Calendar.YEAR))
                calendar.set(Calendar.DAY_OF_YEAR, date.get(Calendar.DAY_OF_YEAR))
                editedCarbohydrateMeasurement!!.measurementDate = calendar.time
            })

            configureTimePicker(timeView, { date ->
                calendar.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY))
                calendar.set(Calendar.MINUTE, date.get(Calendar.MINUTE))
                editedCarbohydrateMeasurement!!.measurementDate = calendar.time
            })
        }
    }

    /**
     * Checks the edited blood sugar copy and passes it to the activity along with the share flag.
     * The main button calls it with false.
     */
    internal fun saveBloodSugarMeasurement(isNeedToShare: Boolean) {
        // Measurements imported from a device need no occasion
        if (editedBloodSugarMeasurement!!.accuChekDeviceModel == null) {
            if (editedBloodSugarMeasurement!!.occasion == Occasion.NONE) {
                getActivity().showOkDialog(applicationContext!!.getString(R.string.error_occasion_empty))
                return
            }
        }

        getActivity().saveMeasurementClicked(editedBloodSugarMeasurement!!, isNeedToShare)
    }

    fun shareBloodSugarMeasurement() {
        // There is nothing to share until a blood sugar sheet has built its copy, and the hide
        // listener clears it again.
        editedBloodSugarMeasurement ?: return
        val shareIntent = Intent()

        shareIntent.action = Intent.ACTION_SEND
        // Fills the share template's [0] with the copy's date and time and [1] with its formatted
        // value, so unsaved edits are shared as shown.
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            applicationContext!!.getString(R.string.share_text)
                .replace(
                    "[0]", editedBloodSugarMeasurement!!.measurementDate!!.formatYearMonthDateHourMinute(
                        context
                    )
                )
                .replace(
                    "[1]", getActivity().formatter.decimalFormatter(
                        editedBloodSugarMeasurement!!.bloodSugar!!
                    )
                )
        )

        shareIntent.type = "text/plain"

        // The system chooser lets the user pick any app that accepts plain text.
        getActivity().startActivity(Intent.createChooser(shareIntent, applicationContext!!.getString(R.string.share_title)))
    }

    /**
     * Each call replaces the row's click listener. showTimePicker and the callback go to
     * DatePickerClickListener, and the callback receives the picked date as a Calendar.
     */
    private fun configureDatePicker(textRowView: TextRowView, showTimePicker: Boolean = false, pickListener: ((Calendar) -> Unit)? = null) {
        textRowView.setOnClickListener(DatePickerClickListener(this, textRowView, showTimePicker, pickListener))
    }

    /**
     * Replaces the row's click listener with one that hands the picked time to the callback as a
     * Calendar.
     */
    private fun configureTimePicker(textRowView: TextRowView, pickListener: ((Calendar) -> Unit)? = null) {
        textRowView.setOnClickListener(TimePickerClickListener(this, textRowView, pickListener))
    }

    /**
     * Must run before the footer button is used. It supplies the sheet, the default type and the
     * application context that many !! string lookups need, and it sets the open tag. The
     * listeners installed here keep the button tag in step with the sheet's visibility.
     */
    fun configure(bottomSheetView: BottomSheetView, bottomSheetType: BottomSheetType, applicationContext: Context) {
        this.bottomSheetView = bottomSheetView
        selectedBottomSheetType = bottomSheetType
        isStandAloneDialog = false
        this.applicationContext = applicationContext

        val measurementImageView = findViewById<ImageView>(R.id.ivMeasurement)
        measurementImageView.tag = CREATE_MODIFY_MEASUREMENT

        // On hide, every original and edited model is dropped so the next open starts fresh. The
        // type, standalone flag, icon, footer info and tag then return to their configured state
        // before the outside hide listener runs.
        bottomSheetView.setHideListener(object : BottomSheetView.HideListener {
            override fun onHide() {
                editedBloodSugarMeasurement = null
                editedCarbohydrateMeasurement = null
                editedInsulinMeasurement = null
                editedNoteMeasurement = null

                bloodSugarMeasurement = null
                carbohydrateMeasurement = null
                insulinMeasurement = null
                noteMeasurement = null

                selectedBottomSheetType = bottomSheetType
                isStandAloneDialog = false

                findViewById<ImageView>(R.id.ivMeasurement).setImageResource(R.drawable.ic_create_measurement)

                var infoText: String? = null

                if (getActivity() !is ShareListActivity) {
                    infoText = getActivity().getLanguageString(R.string.blood_sugar)
                }

                // Share list screens hide both the legend and the label.
                configureFooterInfoVisibility(getActivity() !is ShareListActivity, infoText)

                val measurementImageView = findViewById<ImageView>(R.id.ivMeasurement)
                measurementImageView.tag = CREATE_MODIFY_MEASUREMENT

                if (hideClickListener != null) {
                    hideClickListener!!.onHide()
                }
            }
        })

        bottomSheetView.setShowListener(object : BottomSheetView.ShowListener {
            override fun onShow() {
                // An editable sheet shows a save icon and a read-only one shows a close icon,
                // matching the save branch that only hides read-only sheets.
                findViewById<ImageView>(R.id.ivMeasurement).setImageResource(
                    if (isEditable) {
                        R.drawable.ic_save_measurement
                    } else {
                        R.drawable.ic_close_footer
                    }
                )

                val measurementImageView = findViewById<ImageView>(R.id.ivMeasurement)
                // From here on the button saves or closes instead of opening.
                measurementImageView.tag = SAVE_MEASUREMENT

                if (showClickListener != null) {
                    showClickListener!!.onShow()
                }
            }
        })
    }

    /**
     * Only one listener of each kind is kept; a later call replaces the earlier one.
     */
    fun setOnHideListener(listener: OnHideListener) {
        hideClickListener = listener
    }

    fun setOnShowListener(listener: OnShowListener) {
        showClickListener = listener
    }

    fun setOnInfoClickListener(listener: InfoClickListener) {
        infoClickListener = listener
    }

    /**
     * Called after the footer has reset itself on sheet hide.
     */
    interface OnHideListener {
        fun onHide()
    }

    /**
     * Called after the button has switched to save mode on sheet show.
     */
    interface OnShowListener {
        fun onShow()
    }

    interface InfoClickListener {
        fun onClick()
    }
}
