/*
 * Koin definition for OnboardingPresenter; it reads neither the scope nor the parameters and
 * returns a newly created presenter each call.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.onboard.OnboardingPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object OnboardingPresenterDefinition :
    Function2<Scope, DefinitionParameters, OnboardingPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): OnboardingPresenter {
        return OnboardingPresenter()
    }
}
