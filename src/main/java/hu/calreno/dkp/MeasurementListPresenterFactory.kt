package hu.calreno.dkp

import hu.calreno.dkp.presentation.measurement.list.MeasurementListPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Koin definition function for the list presenter; context and parameters go unused.
 */
object MeasurementListPresenterFactory : (DefinitionContext, DefinitionParameters) -> MeasurementListPresenter {

    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): MeasurementListPresenter =
        MeasurementListPresenter()

}
