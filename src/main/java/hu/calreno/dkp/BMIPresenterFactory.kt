/*
 * Yields a new BMIPresenter on each call, matching the Koin definition signature while ignoring
 * both the scope and the parameters.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.calculator.bmi.BMIPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object BMIPresenterFactory : (Scope, DefinitionParameters) -> BMIPresenter {

    override fun invoke(context: Scope, parameters: DefinitionParameters): BMIPresenter =
        BMIPresenter()

}
