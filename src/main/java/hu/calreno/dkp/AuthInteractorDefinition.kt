package hu.calreno.dkp

import hu.calreno.dkp.interactor.AuthInteractor
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object AuthInteractorDefinition : Function2<DefinitionContext, DefinitionParameters, AuthInteractor> {
    /**
     * Ignores context and parameters; every call constructs a separate AuthInteractor.
     */
    override fun invoke(p1: DefinitionContext, p2: DefinitionParameters): AuthInteractor = AuthInteractor()
}
