package hu.calreno.dkp.model

/**
 * Grafikon téglalap pozíció.
 *
 */
data class RectCoordinate(val top: Float,
                          val bottom: Float,
                          val left: Float,
                          val right: Float,
                          val measurementIndex: Int) : BaseChartCoordinate()
