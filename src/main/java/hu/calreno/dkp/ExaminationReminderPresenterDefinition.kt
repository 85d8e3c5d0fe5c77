/*
 * Koin definition for ExaminationReminderPresenter; neither the resolving scope nor the definition
 * parameters are read, and every invocation creates a separate presenter instance.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.reminder.examination.ExaminationReminderPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object ExaminationReminderPresenterDefinition :
    Function2<Scope, DefinitionParameters, ExaminationReminderPresenter> {
    override fun invoke(context: Scope, parameters: DefinitionParameters): ExaminationReminderPresenter =
        ExaminationReminderPresenter()
}
