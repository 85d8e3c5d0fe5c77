/*
 * Presenter contract for the graph screen, exposing a read-only user name.
 */
package hu.calreno.dkp.presentation.measurement.graph

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IMeasurementGraphPresenter : IBasePresenter {
    val userName: String
}
