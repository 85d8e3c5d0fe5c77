/*
 * Koin definition function for PillReminderPresenter; the supplied scope and parameters are not
 * used, and each call constructs a new presenter.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.reminder.pill.PillReminderPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object PillReminderPresenterDefinition :
    Function2<Scope, DefinitionParameters, PillReminderPresenter> {
    override fun invoke(context: Scope, parameters: DefinitionParameters): PillReminderPresenter =
        PillReminderPresenter()
}
