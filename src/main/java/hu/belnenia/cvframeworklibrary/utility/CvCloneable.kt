package hu.belnenia.cvframeworklibrary.utility

import java.lang.reflect.Modifier
import java.util.Calendar

/**
 * clone() gives a deep copy of the same class (which needs a no-argument constructor): every
 * field is copied, and CvCloneable values, Calendars and lists of them are copied as well.
 */
interface CvCloneable {
    fun clone(): Any {
        val copy = javaClass.newInstance()
        var cls: Class<*>? = javaClass
        while (cls != null && cls != Any::class.java) {
            cls.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.forEach {
                it.isAccessible = true
                it.set(copy, copyValue(it.get(this)))
            }
            cls = cls.superclass
        }
        return copy
    }

    private fun copyValue(value: Any?): Any? = when (value) {
        is CvCloneable -> value.clone()
        is Calendar -> value.clone()
        is ArrayList<*> -> ArrayList(value.map { copyValue(it) })
        else -> value
    }
}
