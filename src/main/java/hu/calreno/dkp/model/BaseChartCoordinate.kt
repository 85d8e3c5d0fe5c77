/*
 * Empty abstract base letting chart coordinate types share one supertype.
 */
package hu.calreno.dkp.model

abstract class BaseChartCoordinate {
}
