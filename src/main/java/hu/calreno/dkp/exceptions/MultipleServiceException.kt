/*
 * Error: a MobileAppException that gathers several MobileAppException instances into one list and
 * prints them all.
 */
package hu.calreno.dkp.exceptions

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException

import java.util.ArrayList

class MultipleServiceException : MobileAppException() {

    var exceptions: ArrayList<MobileAppException> = ArrayList()

    /**
     * Appends in call order and keeps duplicates or repeated instances.
     */
    fun addException(exp: MobileAppException) {
        exceptions.add(exp)
    }

    override fun toString(): String {
        return "MultipleServiceException(exceptions=$exceptions)"
    }
}
