/*
 * Koin definition function for SplashPresenter, building a new presenter on every call without
 * reading the scope or the parameters.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.splash.SplashPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object SplashPresenterDefinition : Function2<Scope, DefinitionParameters, SplashPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): SplashPresenter =
        SplashPresenter()
}
