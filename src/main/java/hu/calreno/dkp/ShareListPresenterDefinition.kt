/*
 * Koin definition for ShareListPresenter; the scope and definition parameters go unused, and each
 * invocation creates a new, argument-free presenter.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.measurement.sharelist.ShareListPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object ShareListPresenterDefinition :
    Function2<Scope, DefinitionParameters, ShareListPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): ShareListPresenter =
        ShareListPresenter()
}
