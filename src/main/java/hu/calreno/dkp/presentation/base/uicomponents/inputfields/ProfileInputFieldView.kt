/*
 * Lays out a profile row from component_profile_input_row, with a title and an edit text
 * configured from the ProfileInputFieldView styleable attributes. Each constructor inflates the
 * layout, makes focus place the cursor at the end of the text, and lets a tap on the title open
 * the keyboard. The attribute constructors then store and apply the XML attributes. The text
 * property reads back from the edit text, with phone input normalised.
 */
package hu.calreno.dkp.presentation.base.uicomponents.inputfields

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.EnumInputTypes
import kotlinx.android.synthetic.main.component_profile_input_row.view.*

class ProfileInputFieldView : BaseInputField {

    private var attrs: AttributeSet? = null

    // Constructor for creation from code: attrs stays null, so no title, hint, text or input type
    // is read from XML.
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_profile_input_row, this)
        attrs?.let { readXmlAttrs(it) }
        editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Puts the cursor after the last character, for example at index 5 for "Alice", so
                // editing continues at the end of the existing text.
                editText.setSelection(editText.text.toString().length)
            }
        }
        tvTitle.setOnClickListener {
            ViewHelper.showKeyboardOn(editText)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_profile_input_row, this)
        this.attrs?.let { readXmlAttrs(it) }
        editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                editText.setSelection(editText.text.toString().length)
            }
        }
        tvTitle.setOnClickListener {
            ViewHelper.showKeyboardOn(editText)
        }
        // Stored only after the listeners are attached, so the readXmlAttrs call that follows sees
        // the set.
        this.attrs = attrs
        this.attrs?.let { readXmlAttrs(it) }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_profile_input_row, this)
        this.attrs?.let { readXmlAttrs(it) }
        editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                editText.setSelection(editText.text.toString().length)
            }
        }
        tvTitle.setOnClickListener {
            ViewHelper.showKeyboardOn(editText)
        }
        this.attrs = attrs
        this.attrs?.let { readXmlAttrs(it) }
    }

    // Blank content reads as null, phone input is normalised by getValidatedPhoneNumber, and the
    // setter writes straight into editText.
    var text: String? = null
        get() {
            return if (editText.text.toString().isBlank())
                null
            else if (inputType == EnumInputTypes.PHONE)
                getValidatedPhoneNumber(editText.text.toString())
            else editText.text.toString()
        }
        set(value) {
            editText.setText(value)
            field = value
        }

    private fun readXmlAttrs(attrs: AttributeSet) {

        // Attributes are read by their index in R.styleable.ProfileInputFieldView
        val styleAttrs = context.theme.obtainStyledAttributes(
            attrs, R.styleable.ProfileInputFieldView,
            0, 0
        )
        val title = styleAttrs.getString(5)
        val hint = styleAttrs.getString(1)
        val text = styleAttrs.getString(4)
        val maxLength = styleAttrs.getInt(3, 0)
        val inputType = styleAttrs.getInt(2, -1)
        val capsMode = styleAttrs.getBoolean(0, false)

        if (title.isNullOrBlank()) tvTitle.visibility = View.GONE
        else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        }

        if (!hint.isNullOrBlank()) editText.hint = hint
        // Goes through the text property setter, which writes into editText; a blank XML text
        // leaves the field empty.
        if (!text.isNullOrBlank()) this.text = text
        if (maxLength != 0) editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        // AllCaps is appended right after the length filter, so both are kept, and this happens
        // before configureInputType runs.
        if (capsMode) editText.filters = arrayOf(*editText.filters, InputFilter.AllCaps())

        // No password toggle view is passed, so this row has no show-password control.
        configureInputType(
            inputType, editText, null, inputFieldClickArea, isInputFieldEnabled = true
        )
    }
}
