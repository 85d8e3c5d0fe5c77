package hu.belnenia.cvframeworklibrary.utility

/**
 * Marks a CvCloneable that holds lists of CvCloneable items; CvCloneable.clone copies those lists
 * item by item.
 */
interface CloneListExtensionHelper
