package hu.calreno.dkp

import hu.calreno.dkp.presentation.reminder.examination.ExaminationReminderPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object ExaminationReminderPresenterDefinition :
    Function2<DefinitionContext, DefinitionParameters, ExaminationReminderPresenter> {
    /**
     * Neither the definition context nor the parameters are used; each call creates a new
     * ExaminationReminderPresenter.
     */
    override fun invoke(p1: DefinitionContext, p2: DefinitionParameters): ExaminationReminderPresenter =
        ExaminationReminderPresenter()
}
