/*
 * Koin definition for PasswordProtectionPresenter, ignoring both arguments and returning a new
 * instance on each invocation.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.settings.passwordprotection.PasswordProtectionPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object PasswordProtectionPresenterDefinition :
    Function2<Scope, DefinitionParameters, PasswordProtectionPresenter> {
    override operator fun invoke(
        context: Scope,
        parameters: DefinitionParameters
    ): PasswordProtectionPresenter {
        // No values from the scope or parameters reach the presenter, so any state it needs must
        // come from elsewhere.
        return PasswordProtectionPresenter()
    }
}
