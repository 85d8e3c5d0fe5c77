/*
 * Koin definition for DataHandlingPresenter; scope and parameters go unused, so each call returns
 * a new presenter built with no constructor arguments.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.datahandling.DataHandlingPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object DataHandlingPresenterDefinition :
    Function2<Scope, DefinitionParameters, DataHandlingPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): DataHandlingPresenter {
        return DataHandlingPresenter()
    }
}
