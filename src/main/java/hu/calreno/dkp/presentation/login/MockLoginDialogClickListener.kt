/*
 * Fills the login fields from the picked entry of a fixed user list when a dialog item is clicked,
 * then closes the dialog. The clicked name goes into the email field, and a password tied to that
 * entry goes into the password field.
 */
package hu.calreno.dkp.presentation.login

import android.content.DialogInterface
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.AuthInputFieldView

class MockLoginDialogClickListener(
    private val activity: LoginActivity,
    private val users: Array<String>
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Branches compare the clicked name with entries 0 to 5 in order, so if a name repeats,
        // the first matching entry's password wins. A name that matches no branch, such as a
        // distinct seventh entry, leaves both fields untouched.
        when (users[which]) {
            users[0] -> {
                activity.findViewById<AuthInputFieldView>(R.id.ifvEmail).text = users[0]
                activity.findViewById<AuthInputFieldView>(R.id.ifvPassword).text = "<PASSWORD_1>"
            }
            users[1] -> {
                activity.findViewById<AuthInputFieldView>(R.id.ifvEmail).text = users[1]
                activity.findViewById<AuthInputFieldView>(R.id.ifvPassword).text = "<PASSWORD_2>"
            }
            users[2] -> {
                activity.findViewById<AuthInputFieldView>(R.id.ifvEmail).text = users[2]
                activity.findViewById<AuthInputFieldView>(R.id.ifvPassword).text = "<PASSWORD_3>"
            }
            users[3] -> {
                activity.findViewById<AuthInputFieldView>(R.id.ifvEmail).text = users[3]
                activity.findViewById<AuthInputFieldView>(R.id.ifvPassword)
                    .text = "<PASSWORD_4>"
            }
            users[4] -> {
                activity.findViewById<AuthInputFieldView>(R.id.ifvEmail).text = users[4]
                activity.findViewById<AuthInputFieldView>(R.id.ifvPassword).text = "<PASSWORD_5>"
            }
            users[5] -> {
                activity.findViewById<AuthInputFieldView>(R.id.ifvEmail).text = users[5]
                // Entries 1 and 5 get the same password string.
                activity.findViewById<AuthInputFieldView>(R.id.ifvPassword).text = "<PASSWORD_2>"
            }
        }
        dialog.dismiss()
    }

}
