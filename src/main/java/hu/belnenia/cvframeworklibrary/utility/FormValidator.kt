package hu.belnenia.cvframeworklibrary.utility

import android.util.Patterns

object FormValidator {
    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Each true flag demands at least one such character; a special character is anything other
     * than a letter, a digit or white space.
     */
    fun isPasswordValid(password: String, minLength: Int, requireLetter: Boolean, requireDigit: Boolean, requireSpecialCharacter: Boolean): Boolean {
        return password.length >= minLength &&
                (!requireLetter || password.any { it.isLetter() }) &&
                (!requireDigit || password.any { it.isDigit() }) &&
                (!requireSpecialCharacter || password.any { !it.isLetterOrDigit() && !it.isWhitespace() })
    }
}
