/*
 * Koin definition for AuthInteractor that ignores its scope and parameters and builds a new
 * instance on every invocation.
 */
package hu.calreno.dkp

import hu.calreno.dkp.interactor.AuthInteractor
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object AuthInteractorDefinition : Function2<Scope, DefinitionParameters, AuthInteractor> {
    override fun invoke(context: Scope, parameters: DefinitionParameters): AuthInteractor = AuthInteractor()
}
