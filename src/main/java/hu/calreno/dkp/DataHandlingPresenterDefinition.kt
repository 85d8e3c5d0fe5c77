package hu.calreno.dkp

import hu.calreno.dkp.presentation.datahandling.DataHandlingPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object DataHandlingPresenterDefinition :
    Function2<DefinitionContext, DefinitionParameters, DataHandlingPresenter> {
    /**
     * Context and parameters are ignored; every invocation constructs a distinct
     * DataHandlingPresenter.
     */
    override operator fun invoke(p1: DefinitionContext, p2: DefinitionParameters): DataHandlingPresenter {
        return DataHandlingPresenter()
    }
}
