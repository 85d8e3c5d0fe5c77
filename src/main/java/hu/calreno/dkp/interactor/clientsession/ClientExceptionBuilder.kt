/*
 * Turns a fault code string into a typed MobileAppException that carries a localized user message.
 * The one-code build looks up a string resource for the code and passes it to the build that takes
 * a message. That build picks the exception subclass and sets the inline flag, the code and the
 * message on it. An unknown code falls back to the default message and a plain MobileAppException.
 */
package hu.calreno.dkp.interactor.clientsession

import android.content.Context

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.dkp.exceptions.EmptyConfirmPasswordException
import hu.belnenia.dkp.exceptions.EmptyEmailException
import hu.belnenia.dkp.exceptions.EmptyPasswordException
import hu.belnenia.dkp.exceptions.InvalidEmailFormatException
import hu.belnenia.dkp.exceptions.InvalidPasswordException
import hu.belnenia.dkp.exceptions.MismatchPasswordException
import hu.calreno.dkp.R
import hu.calreno.dkp.exceptions.EmailAlreadyUsedException
import hu.calreno.dkp.exceptions.FailedToImportMeasurements
import hu.calreno.dkp.exceptions.SyncErrorException
import hu.calreno.dkp.exceptions.WrongPasswordException

import org.koin.core.KoinComponent
import org.koin.core.inject

class ClientExceptionBuilder : KoinComponent {

    companion object {
        const val WRONG_PASSWORD = "WRONG_PASSWORD"
        const val INVALID_EMAIL = "INVALID_EMAIL"
        const val EMPTY_EMAIL = "EMPTY_EMAIL"
        const val EMPTY_PASSWORD = "EMPTY_PASSWORD"
        const val EMPTY_CONFIRM_PASSWORD = "EMPTY_CONFIRM_PASSWORD"
        const val MISMATCH_PASSWORD = "MISMATCH_PASSWORD"
        const val INVALID_PASSWORD = "INVALID_PASSWORD"
        /**
         * The value keeps the name's mixed case, so an incoming fault string must match it exactly
         * to be recognized.
         */
        const val EMAIl_ALREADY_USED = "EMAIl_ALREADY_USED"
        const val SYNC_ERROR = "SYNC_ERROR"
        const val FAILED_TO_IMPORT_MEASUREMENTS = "FAILED_TO_IMPORT_MEASUREMENTS"
    }

    /**
     * Koin resolves this lazily on first access, and only the one-code build reads it, so the
     * build that takes a message works without a registered Context.
     */
    val context: Context by inject()

    /**
     * Example: "SYNC_ERROR" gives the sync_error text and a SyncErrorException, while an unknown
     * "X" gives the error_default text and a plain MobileAppException.
     */
    fun build(fault: String, isInlineError: Boolean = false): MobileAppException {
        return build(fault,
            when (fault) {
                WRONG_PASSWORD -> context.getString(R.string.wrong_password)
                INVALID_EMAIL -> context.getString(R.string.email_invalid)
                EMPTY_EMAIL -> context.getString(R.string.email_required)
                EMPTY_PASSWORD -> context.getString(R.string.password_required)
                EMPTY_CONFIRM_PASSWORD -> context.getString(R.string.empty_confirm_password)
                MISMATCH_PASSWORD -> context.getString(R.string.mismatch_password)
                INVALID_PASSWORD -> context.getString(R.string.password_invalid)
                EMAIl_ALREADY_USED -> context.getString(R.string.error_email_already_used)
                SYNC_ERROR -> context.getString(R.string.sync_error)
                FAILED_TO_IMPORT_MEASUREMENTS -> context.getString(R.string.failed_to_import_measurements)
                else -> context.getString(R.string.error_default)
            },
            isInlineError)
    }

    /**
     * The message is used as given, so callers can supply text that is not in the resources.
     */
    fun build(fault: String, message: String, isInlineError: Boolean = false):
            MobileAppException = when(fault) {

        INVALID_EMAIL -> {
            InvalidEmailFormatException()
        }

        EMPTY_CONFIRM_PASSWORD -> {
            EmptyConfirmPasswordException()
        }

        MISMATCH_PASSWORD -> {
            MismatchPasswordException()
        }

        EMPTY_EMAIL -> {
            EmptyEmailException()
        }

        EMPTY_PASSWORD -> {
            EmptyPasswordException()
        }

        INVALID_PASSWORD -> {
            InvalidPasswordException()
        }

        WRONG_PASSWORD -> {
            WrongPasswordException()
        }

        EMAIl_ALREADY_USED -> {
            EmailAlreadyUsedException()
        }

        SYNC_ERROR -> {
            SyncErrorException()
        }

        FAILED_TO_IMPORT_MEASUREMENTS -> {
            FailedToImportMeasurements()
        }

        else -> {
            MobileAppException()
        }

    }.apply {
        setInputFieldInlineError(isInlineError)
        setFault(fault)
        setUserMessage(message)
    }
}
