package hu.calreno.dkp

import hu.calreno.dkp.presentation.calculator.findrisk.FindriskPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * The Koin arguments are unused; each invocation returns a new Findrisk presenter.
 */
object FindriskPresenterFactory : (DefinitionContext, DefinitionParameters) -> FindriskPresenter {

    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): FindriskPresenter =
        FindriskPresenter()

}
