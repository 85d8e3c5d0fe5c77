/*
 * Koin definition function for DiscountPresenter that disregards the scope and parameters and
 * constructs a new presenter each time.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.discount.DiscountPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object DiscountPresenterDefinition :
    Function2<Scope, DefinitionParameters, DiscountPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): DiscountPresenter =
        DiscountPresenter()
}
