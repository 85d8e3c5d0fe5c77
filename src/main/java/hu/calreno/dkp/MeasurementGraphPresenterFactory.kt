package hu.calreno.dkp

import hu.calreno.dkp.presentation.measurement.graph.MeasurementGraphPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Koin definition function for the graph presenter; both arguments are ignored.
 */
object MeasurementGraphPresenterFactory : (DefinitionContext, DefinitionParameters) -> MeasurementGraphPresenter {

    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): MeasurementGraphPresenter =
        MeasurementGraphPresenter()

}
