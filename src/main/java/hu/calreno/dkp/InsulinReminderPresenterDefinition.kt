/*
 * Koin definition for InsulinReminderPresenter; the scope and parameters passed in are ignored,
 * and each invocation returns a newly constructed, argument-free presenter.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.reminder.insulin.InsulinReminderPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object InsulinReminderPresenterDefinition :
    Function2<Scope, DefinitionParameters, InsulinReminderPresenter> {
    override fun invoke(context: Scope, parameters: DefinitionParameters): InsulinReminderPresenter =
        InsulinReminderPresenter()
}
