/*
 * Koin definition for ProfilePresenter that constructs a new presenter per invocation, with no
 * arguments drawn from the scope or parameters.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.settings.profile.ProfilePresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object ProfilePresenterDefinition :
    Function2<Scope, DefinitionParameters, ProfilePresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): ProfilePresenter {
        return ProfilePresenter()
    }
}
