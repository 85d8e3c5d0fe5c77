package hu.calreno.dkp

import hu.calreno.dkp.presentation.splash.SplashPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object SplashPresenterDefinition : Function2<DefinitionContext, DefinitionParameters, SplashPresenter> {
    /**
     * Ignores the Koin context and parameters; each call returns a new SplashPresenter.
     */
    override operator fun invoke(p1: DefinitionContext, p2: DefinitionParameters): SplashPresenter =
        SplashPresenter()
}
