package hu.calreno.dkp

import hu.calreno.dkp.presentation.measurement.avaragebloodsugar.AverageBloodSugarMeasurementPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Ignores the Koin context and parameters, so every invocation builds a new presenter with no
 * dependencies.
 */
object AverageBloodSugarMeasurementPresenterFactory : (DefinitionContext, DefinitionParameters) -> AverageBloodSugarMeasurementPresenter {

    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): AverageBloodSugarMeasurementPresenter =
        AverageBloodSugarMeasurementPresenter()

}
