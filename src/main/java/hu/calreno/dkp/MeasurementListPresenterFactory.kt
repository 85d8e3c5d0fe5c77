/*
 * Each invoke constructs a new MeasurementListPresenter with no arguments, fitting the Koin
 * definition lambda type, and ignores the scope and parameters.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.measurement.list.MeasurementListPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object MeasurementListPresenterFactory : (Scope, DefinitionParameters) -> MeasurementListPresenter {

    override fun invoke(context: Scope, parameters: DefinitionParameters): MeasurementListPresenter =
        MeasurementListPresenter()

}
