/*
 * Koin definition function returning a new MenuPresenter on every call, without consulting the
 * scope or the parameters.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.menu.MenuPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object MenuPresenterDefinition : Function2<Scope, DefinitionParameters, MenuPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): MenuPresenter =
        MenuPresenter()
}
