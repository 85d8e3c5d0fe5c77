/*
 * Koin definition function for SettingsPresenter that returns a new instance per call and uses
 * neither the scope nor the parameters.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.settings.SettingsPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object SettingsPresenterDefinition :
    Function2<Scope, DefinitionParameters, SettingsPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): SettingsPresenter =
        SettingsPresenter()
}
