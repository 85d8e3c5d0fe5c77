/*
 * Screen contract that lets a presenter push a fetched impressum Document.
 */
package hu.calreno.dkp.presentation.impressum

import hu.calreno.dkp.presentation.base.IBaseScreen
import hu.calreno.dkp.stub.Document

interface IImpressumActivity : IBaseScreen {

    fun shooContent(impressumContent: Document)
}
