/*
 * Koin definition function that produces a new ImpressumPresenter per call, taking nothing from
 * the supplied scope or definition parameters.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.impressum.ImpressumPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object ImpressumPresenterDefinition :
    Function2<Scope, DefinitionParameters, ImpressumPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): ImpressumPresenter =
        ImpressumPresenter()
}
