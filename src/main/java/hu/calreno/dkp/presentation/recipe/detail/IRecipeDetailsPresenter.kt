/*
 * Presenter contract for the recipe details screen, adding nothing beyond the base presenter.
 */
package hu.calreno.dkp.presentation.recipe.detail

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IRecipeDetailsPresenter : IBasePresenter {
}
