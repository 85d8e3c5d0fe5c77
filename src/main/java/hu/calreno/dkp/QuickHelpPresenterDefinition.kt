/*
 * Koin definition function producing a new QuickHelpPresenter each call; the resolving scope and
 * the definition parameters are both left untouched.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.quickhelp.QuickHelpPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object QuickHelpPresenterDefinition :
    Function2<Scope, DefinitionParameters, QuickHelpPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): QuickHelpPresenter =
        QuickHelpPresenter()
}
