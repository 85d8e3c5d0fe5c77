package hu.calreno.dkp

import hu.calreno.dkp.presentation.reminder.pill.PillReminderPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object PillReminderPresenterDefinition :
    Function2<DefinitionContext, DefinitionParameters, PillReminderPresenter> {
    /**
     * Ignores the Koin context and parameters; every call builds a new PillReminderPresenter.
     */
    override fun invoke(p1: DefinitionContext, p2: DefinitionParameters): PillReminderPresenter =
        PillReminderPresenter()
}
