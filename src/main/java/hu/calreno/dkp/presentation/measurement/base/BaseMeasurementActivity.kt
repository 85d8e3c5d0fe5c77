/*
 * Provides the shared base for measurement-entry screens, built on the Bluetooth communication
 * activity, and routes user actions to a presenter that is always cast to
 * IBaseMeasurementPresenter. After the parent's setup, initContent either hands the bottom sheet
 * to the footer or hides both in guest mode. Save, edit, share and back actions go to the
 * presenter or the footer. A three-wheel picker dialog builds a numeric value whose ranges depend
 * on the measurement type. A rating prompt may appear each time the bottom sheet is hidden.
 */
package hu.calreno.dkp.presentation.measurement.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView

import hu.calreno.dkp.R
import hu.calreno.dkp.enums.BottomSheetType
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.presentation.base.bluetooth.BaseBluetoothCommunicationActivity
import hu.calreno.dkp.presentation.base.uicomponents.BottomSheetView
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.MeasurementFooterView

import java.util.ArrayList
import java.util.Date

/**
 * Subclasses must supply getBottomSheetType, and their presenter must implement
 * IBaseMeasurementPresenter, or every cast below throws. modifyMeasurement also needs the concrete
 * BaseMeasurementPresenter.
 */
abstract class BaseMeasurementActivity : BaseBluetoothCommunicationActivity(), IBaseMeasurementActivity {

    /**
     * Visszaadja a footer referenciáját.
     */
    private val footer get() = findViewById<MeasurementFooterView>(R.id.footer)

    /**
     * Visszaadja a bottomsheet referenciáját.
     */
    private val bottomSheetView get() = findViewById<BottomSheetView>(R.id.bottomSheetDialog)

    /**
     * Visszaadja a megfelelő BottomSheetType-t.
     */
    abstract fun getBottomSheetType(): BottomSheetType

    /**
     * Beállítja a bottomsheet viselkedését
     */
    override fun initContent() {
        // The parent's setup runs first. The footer and bottomSheetView getters call findViewById
        // on every access, so either one can be null when the layout lacks it.
        super.initContent()
        // Ha nem guest módban vagyunk
        if (!(getPresenter() as IBaseMeasurementPresenter).isGuestMode()) {
            // Bottomsheet megjelenítése
            bottomSheetView?.let {
                // The footer is configured only when both views exist. It receives the bottom
                // sheet and its type so that it can drive the sheet itself.
                footer?.configure(it, getBottomSheetType(), applicationContext)
            }
        } else {
            // Ha vendég módban vagyunk, elrejtjük a bottomsheetet és a footert
            bottomSheetView?.visibility = View.GONE
            footer?.visibility = View.GONE
        }
    }

    /**
     * Visszaadja a felhasználó nevét (ha az nem a bejelentkezett felhasználó)
     * @return: self::userName/null
     */
    override fun getCurrentUserNameIfNotSelected(): String? {
        // According to the presenter contract, this returns the other user's name only when
        // someone other than the signed-in user is selected, and null otherwise.
        return (getPresenter() as IBaseMeasurementPresenter)
            .getCurrentUserNameIfAnotherSelected()
    }

    /**
     * Beállítja a paraméterként átadott nevet, a fejrészbe.
     * @param: userName
     */
    override fun setHeaderName(userName: String) {
        // Unlike footer and bottomSheetView, the header is not null-checked, so every layout using
        // this base must contain headerView.
        findViewById<HeaderView>(R.id.headerView).userName = userName
    }

    /**
     * Átadja a presenternek, hogy az intent kérte-e a képernyőn maradást.
     */
    override fun onResume() {
        (getPresenter() as IBaseMeasurementPresenter).forceToStayHere = intent.hasExtra("FORCE_TO_STAY")
        // Only the presence of the FORCE_TO_STAY extra counts, not its value. The flag is
        // recomputed on every resume and set before the parent's onResume runs, so anything
        // triggered there already sees it.
        super.onResume()
    }

    /**
     * A mérés mentésének eseménykezelője
     */
    fun <M> saveMeasurementClicked(measurement: M, isNeedToShare: Boolean = false) {
        (getPresenter() as IBaseMeasurementPresenter).saveMeasurementClicked(measurement, isNeedToShare)
    }

    /**
     * A felületen megjelenő eredmény szerkesztésének eseménykezelője, mely megnyitja a modifi dialogfragmentet,
     * ahol a pontos adatokat meg lehet adni
     * Meg kell nyitni a DialogFragment-t.
     */
    override fun modifyMeasurement(measurement: MeasurementModel) {
        // Editing is allowed only when the presenter permits it. The Accu-Chek flag is true only
        // for a blood sugar measurement that carries a device model.
        footer?.showDialog(
            measurementModel = measurement,
            isEditable = (getPresenter() as BaseMeasurementPresenter).isEditableMeasurement(),
            isAccuChekMeasurement = measurement is BloodSugarMeasurementModel && measurement.accuChekDeviceModel != null
        )
    }

    /**
     * A bottom sheet eltüntetése, ha kell.
     * animate = true esetén animálva
     */
    override fun hideBottomSheet(animate: Boolean) {
        // The rating check runs before the sheet hides, so every hide can trigger the prompt if
        // the presenter asks for it.
        showRatingDialogIfNeeded()
        bottomSheetView?.hide(animate)
    }

    /**
     * Az eredmény megosztásának eseménykezelője
     */
    override fun shareMeasurement() {
        // Sharing is always delegated to the footer's blood sugar share, whatever the subclass
        // measures.
        footer?.shareBloodSugarMeasurement()
    }

    /** Értékelés dialógus megjelenítése, ha a presenter szerint szükséges
     */
    private fun showRatingDialogIfNeeded() {
        // The presenter alone decides, presumably from the stored shown time that the buttons
        // below save or remove.
        if ((getPresenter() as IBaseMeasurementPresenter).isNeedToShowRateDialog()){
            buildDialog(R.layout.component_rate_dialog).apply {
                findViewById<TextView>(R.id.tvRate).setOnClickListener {
                    // The store app's market scheme is tried first, using this app's own package
                    // name.
                    val playStoreUri = "market://details?id=$packageName"
                    val uri: Uri = Uri.parse(playStoreUri)
                    val goToPlayStore = Intent(Intent.ACTION_VIEW, uri)
                    // These flags open the store as a separate task or document that is not kept
                    // in this app's back stack.
                    goToPlayStore.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY or
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    )
                    // try go to play store
                    try {
                        startActivity(goToPlayStore)
                    } catch (e: ActivityNotFoundException) {
                        // Not installed
                        val playStoreUrl = "http://play.google.com/store/apps/details?id=$packageName"
                        // If no app handles the market URI, the web store page is opened instead.
                        // This second startActivity is not guarded.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)))
                    }
                    (getPresenter() as IBaseMeasurementPresenter).removeRateDialogShownTime()
                    dismiss()
                }
                // "Later" stores the current time through the presenter, which can use it to
                // postpone the next prompt.
                findViewById<TextView>(R.id.tvLater).setOnClickListener {
                    (getPresenter() as IBaseMeasurementPresenter).saveRateDialogShownTime(Date())
                    dismiss()
                }
                // "Already rated" clears the stored time, just like rating.
                findViewById<TextView>(R.id.tvAlreadyRated).setOnClickListener {
                    (getPresenter() as IBaseMeasurementPresenter).removeRateDialogShownTime()
                    dismiss()
                }
                // The dialog is shown only after all three buttons are wired.
                show()
            }
        }
    }

    /**
     * Értékválasztó dialog megjelenítése
     * @param:measurementType
     */
    fun showValuePickerDialog(
        firstNumberValue: Int,
        secondNumberValue: Int,
        thirdNumberValue: Int,
        measurementType: MeasurementType,
        okListener: (numberValue: Float) -> Unit
    ) {
        buildDialog(R.layout.component_blood_sugar_picker_dialog).apply {
            // Carbohydrate values are whole numbers, so the decimal comma is hidden.
            if (measurementType == MeasurementType.CARBOHYDRATE) {
                findViewById<TextView>(R.id.tvComma).visibility = View.GONE
            }
            // Ranges are set before the initial values are assigned, so the pickers already have
            // the limits that match the starting digits.
            setNumberPickerLimits(
                firstNumberValue,
                secondNumberValue,
                findViewById(R.id.npFirstNumber),
                findViewById(R.id.npSecondNumber),
                findViewById(R.id.npThirdNumber),
                measurementType
            )
            findViewById<NumberPicker>(R.id.npFirstNumber).value = firstNumberValue
            findViewById<NumberPicker>(R.id.npSecondNumber).value = secondNumberValue
            findViewById<NumberPicker>(R.id.npThirdNumber).value = thirdNumberValue
            // Changing the first digit recomputes every range using the new first digit and the
            // current second digit. For example, moving blood sugar from 2 to 3 caps the second
            // wheel at 3.
            findViewById<NumberPicker>(R.id.npFirstNumber).setOnValueChangedListener { _, _, value ->
                setNumberPickerLimits(
                    value,
                    findViewById<NumberPicker>(R.id.npSecondNumber).value,
                    findViewById(R.id.npFirstNumber),
                    findViewById(R.id.npSecondNumber),
                    findViewById(R.id.npThirdNumber),
                    measurementType
                )
            }
            // Changing the second digit does the same with the current first digit. For example, 3
            // then 3 caps the third wheel at 3.
            findViewById<NumberPicker>(R.id.npSecondNumber).setOnValueChangedListener { _, _, value ->
                setNumberPickerLimits(
                    findViewById<NumberPicker>(R.id.npFirstNumber).value,
                    value,
                    findViewById(R.id.npFirstNumber),
                    findViewById(R.id.npSecondNumber),
                    findViewById(R.id.npThirdNumber),
                    measurementType
                )
            }
            findViewById<TextView>(R.id.tvOk).setOnClickListener {
                // The digits are joined as text and parsed. Blood sugar 0,5,6 gives "05.6", which
                // is 5.6, and carbohydrate 1,2,3 gives "123", which is 123.0. For insulin the
                // third wheel holds an index, so 0,7,1 gives "07.5", which is 7.5, and index 0
                // gives ".0".
                okListener.invoke(
                    "${findViewById<NumberPicker>(R.id.npFirstNumber).value}${findViewById<NumberPicker>(R.id.npSecondNumber).value}${
                        if (measurementType == MeasurementType.CARBOHYDRATE) "" else "."
                    }${
                        if (measurementType == MeasurementType.INSULIN) {
                            if (findViewById<NumberPicker>(R.id.npThirdNumber).value == 0) 0 else 5
                        } else findViewById<NumberPicker>(R.id.npThirdNumber).value
                    }".toFloat()
                )
                // The callback runs before the dialog closes. Cancel closes it without calling the
                // callback.
                dismiss()
            }
            findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    /**
     * Beállítja a NumberPickerekben az elérhető értékeket attól függően, hogy mit választottunk először
     * @param: firstNumberValue, secondNumberValue, firstNumber, secondNumber, thirdNumber
     */
    private fun setNumberPickerLimits(
        firstNumberValue: Int,
        secondNumberValue: Int,
        firstNumber: NumberPicker,
        secondNumber: NumberPicker,
        thirdNumber: NumberPicker,
        measurementType: MeasurementType
    ) {
        // Only the current two leading digits decide the ranges. Types other than the three
        // handled here leave the pickers at their layout defaults.
        when (measurementType) {
            MeasurementType.BLOOD_SUGAR -> {
                when {
                    // The case order matters: 00 and 33 are checked before the plain first-digit-3
                    // case. With 00 the third wheel starts at 6, so the smallest value is 0.6.
                    firstNumberValue == 0 && secondNumberValue == 0 -> { // 00.x esetén legalább 00.6
                        firstNumber.minValue = 0
                        firstNumber.maxValue = 3

                        secondNumber.minValue = 0
                        secondNumber.maxValue = 9

                        thirdNumber.minValue = 6
                        thirdNumber.maxValue = 9
                    }
                    // With 33 every later wheel tops out at 3, so the largest value is 33.3.
                    firstNumberValue == 3 && secondNumberValue == 3 -> { // 33.x esetén legfeljebb 33.3
                        firstNumber.minValue = 0
                        firstNumber.maxValue = 3

                        secondNumber.minValue = 0
                        secondNumber.maxValue = 3

                        thirdNumber.minValue = 0
                        thirdNumber.maxValue = 3
                    }
                    // With 30 to 32 the second wheel is capped at 3 and the third stays free,
                    // giving values such as 32.9. Reaching 33 then narrows the third wheel through
                    // the 33 case.
                    firstNumberValue == 3 -> { // 3x.x esetén legfeljebb 33.9
                        firstNumber.minValue = 0
                        firstNumber.maxValue = 3

                        secondNumber.minValue = 0
                        secondNumber.maxValue = 3

                        thirdNumber.minValue = 0
                        thirdNumber.maxValue = 9
                    }
                    else -> {
                        firstNumber.minValue = 0
                        firstNumber.maxValue = 3

                        secondNumber.minValue = 0
                        secondNumber.maxValue = 9

                        thirdNumber.minValue = 0
                        thirdNumber.maxValue = 9
                    }
                }
            }
            // With no decimal point, these ranges give 0 to 199. For example, 1,9,9 parses as 199.
            MeasurementType.CARBOHYDRATE -> {
                firstNumber.minValue = 0
                firstNumber.maxValue = 1

                secondNumber.minValue = 0
                secondNumber.maxValue = 9

                thirdNumber.minValue = 0
                thirdNumber.maxValue = 9
            }
            MeasurementType.INSULIN -> {
                // The third wheel shows "0" or "5" while its value stays 0 or 1, and the OK
                // handler maps that index back to the digit.
                thirdNumber.displayedValues = arrayOf("0", "5")
                thirdNumber.minValue = 0
                thirdNumber.maxValue = 1

                when {
                    // The 00 case gets the same ranges as the default case: a first digit of 0 to
                    // 7 and a free second digit.
                    firstNumberValue == 0 && secondNumberValue == 0 -> {
                        firstNumber.minValue = 0
                        firstNumber.maxValue = 7

                        secondNumber.minValue = 0
                        secondNumber.maxValue = 9
                    }
                    // When the first digit is 7, the second wheel is pinned to 0.
                    firstNumberValue == 7 -> { // 7x esetén csak 70
                        firstNumber.minValue = 0
                        firstNumber.maxValue = 7

                        secondNumber.minValue = 0
                        secondNumber.maxValue = 0
                    }
                    else -> {
                        firstNumber.minValue = 0
                        firstNumber.maxValue = 7

                        secondNumber.minValue = 0
                        secondNumber.maxValue = 9
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * A NEM szerkeszthető érték miatt megnyíló AlertDialog
     */
    override fun showNotEditableDialog() {
        // Shown when the measurement belongs to another user and cannot be edited.
        showOkDialog(getString(R.string.other_user_measurements_not_editable))
    }

    /**
     * A korábban mentett inzulinok lekérdezése
     */
    fun getSavedInsulinTypes(): ArrayList<String>? {
        // This returns the presenter's list as is, which may be null.
        return (getPresenter() as IBaseMeasurementPresenter).getSavedInsulinTypes()
    }

    override fun onBackPressed() {
        // While the bottom sheet is showing, back is handed to the footer instead of leaving the
        // screen. A missing sheet compares unequal to true, so back falls through to the default
        // behaviour.
        if(bottomSheetView?.isShowing == true) {
            footer?.goBack()
        } else {
            super.onBackPressed()
        }
    }

}
