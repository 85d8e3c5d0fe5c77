/*
 * Tutorial presenter with no logic beyond what BasePresenter provides.
 */
package hu.calreno.dkp.presentation.tutorial

import hu.calreno.dkp.presentation.base.BasePresenter

class TutorialPresenter : BasePresenter(), ITutorialPresenter
