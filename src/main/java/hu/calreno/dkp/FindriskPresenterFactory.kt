/*
 * Returns a new FindriskPresenter on each invoke, in the (Scope, DefinitionParameters) shape of a
 * Koin definition, with both arguments unused.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.calculator.findrisk.FindriskPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object FindriskPresenterFactory : (Scope, DefinitionParameters) -> FindriskPresenter {

    override fun invoke(context: Scope, parameters: DefinitionParameters): FindriskPresenter =
        FindriskPresenter()

}
