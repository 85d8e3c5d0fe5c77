package hu.calreno.dkp

import hu.calreno.dkp.presentation.settings.profile.ProfilePresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object ProfilePresenterDefinition :
    Function2<DefinitionContext, DefinitionParameters, ProfilePresenter> {
    /**
     * Ignores both Koin arguments; each call returns a fresh ProfilePresenter instance.
     */
    override operator fun invoke(p1: DefinitionContext, p2: DefinitionParameters): ProfilePresenter {
        return ProfilePresenter()
    }
}
