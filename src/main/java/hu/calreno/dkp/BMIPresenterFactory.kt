package hu.calreno.dkp

import hu.calreno.dkp.presentation.calculator.bmi.BMIPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Each call returns a fresh presenter; the Koin arguments are not read.
 */
object BMIPresenterFactory : (DefinitionContext, DefinitionParameters) -> BMIPresenter {

    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): BMIPresenter =
        BMIPresenter()

}
