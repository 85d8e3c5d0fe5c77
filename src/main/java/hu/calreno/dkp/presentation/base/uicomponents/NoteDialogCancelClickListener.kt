/*
 * View click handler that dismisses the note dialog it was constructed with.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.app.Dialog
import android.view.View

class NoteDialogCancelClickListener(private val noteDialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        noteDialog.dismiss()
    }
}
