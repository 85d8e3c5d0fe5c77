/*
 * Measurement subtype carrying an optional free-text note, with equality and hashing that combine
 * the note with the parent measurement's own comparison.
 */
package hu.calreno.dkp.model

import java.util.Objects

/**
 * Jegyzet mérés típus osztály.
 *
 */
open class NoteMeasurementModel : MeasurementModel() {
    override fun toString() = "NoteMeasurementModel(note=$note)"

    override fun equals(other: Any?): Boolean {
        if (other !is NoteMeasurementModel) return false

        return super.equals(other) && note == other.note
    }

    /**
     * XORs the note's hash with the parent's hash, mirroring equals, which also needs both parts
     * to match.
     */
    override fun hashCode() = Objects.hash(note).xor(super.hashCode())

    var note: String? = null
}
