/*
 * Koin definition for TutorialPresenter; it ignores the resolving scope and the definition
 * parameters and returns a newly constructed presenter each time.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.tutorial.TutorialPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object TutorialPresenterDefinition :
    Function2<Scope, DefinitionParameters, TutorialPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): TutorialPresenter {
        return TutorialPresenter()
    }
}
