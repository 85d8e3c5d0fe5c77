/*
 * Presenter contract that receives the profile form's values on save; every text value may be
 * null, while gender is always supplied.
 */
package hu.calreno.dkp.presentation.settings.profile

import hu.calreno.dkp.presentation.base.IBasePresenter
import hu.calreno.dkp.stub.Gender

interface IProfilePresenter : IBasePresenter {
    fun saveClicked(familyName: String?, givenName: String?, selectedGender: Gender, address: String?,
                    birthDate: String?, phoneNumber: String?, subscribeNewsLetter: Boolean)
}
