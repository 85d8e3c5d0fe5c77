/*
 * Koin definition for NewsDetailPresenter; no definition parameters are forwarded, so every detail
 * presenter created here starts from the no-argument constructor.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.news.detail.NewsDetailPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object NewsDetailPresenterDefinition :
    Function2<Scope, DefinitionParameters, NewsDetailPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): NewsDetailPresenter =
        NewsDetailPresenter()
}
