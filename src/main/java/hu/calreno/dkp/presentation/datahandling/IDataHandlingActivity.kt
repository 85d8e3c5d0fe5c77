/*
 * Lets the presenter hand HTML consent text to the screen.
 */
package hu.calreno.dkp.presentation.datahandling

interface IDataHandlingActivity {
    fun showConsent(consent: String)
}
