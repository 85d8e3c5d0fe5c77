package hu.calreno.dkp

import hu.calreno.dkp.presentation.reminder.insulin.InsulinReminderPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object InsulinReminderPresenterDefinition :
    Function2<DefinitionContext, DefinitionParameters, InsulinReminderPresenter> {
    /**
     * Both Koin arguments go unused, so each invocation returns a separate
     * InsulinReminderPresenter.
     */
    override fun invoke(p1: DefinitionContext, p2: DefinitionParameters): InsulinReminderPresenter =
        InsulinReminderPresenter()
}
