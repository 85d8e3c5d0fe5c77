package hu.calreno.dkp

import hu.calreno.dkp.presentation.onboard.OnboardingPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object OnboardingPresenterDefinition :
    Function2<DefinitionContext, DefinitionParameters, OnboardingPresenter> {
    /**
     * Both arguments go unused, so each invocation yields a separate OnboardingPresenter instance.
     */
    override operator fun invoke(p1: DefinitionContext, p2: DefinitionParameters): OnboardingPresenter {
        return OnboardingPresenter()
    }
}
