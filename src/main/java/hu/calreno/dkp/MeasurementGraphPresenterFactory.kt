/*
 * Creates a separate MeasurementGraphPresenter per invocation, so no two calls share an instance,
 * and leaves the Koin scope and definition parameters unused.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.measurement.graph.MeasurementGraphPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object MeasurementGraphPresenterFactory : (Scope, DefinitionParameters) -> MeasurementGraphPresenter {

    override fun invoke(context: Scope, parameters: DefinitionParameters): MeasurementGraphPresenter =
        MeasurementGraphPresenter()

}
