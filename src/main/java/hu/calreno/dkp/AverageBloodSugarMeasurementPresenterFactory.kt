/*
 * Builds a fresh AverageBloodSugarMeasurementPresenter on every invoke, in the two-argument
 * function shape of a Koin definition, and ignores both the scope and the parameters.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.measurement.avaragebloodsugar.AverageBloodSugarMeasurementPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object AverageBloodSugarMeasurementPresenterFactory : (Scope, DefinitionParameters) -> AverageBloodSugarMeasurementPresenter {

    override fun invoke(context: Scope, parameters: DefinitionParameters): AverageBloodSugarMeasurementPresenter =
        AverageBloodSugarMeasurementPresenter()

}
