package hu.belnenia.cvframeworklibrary

import org.koin.core.module.Module

/**
 * A set of Koin definitions that CvApplication loads at start, with the size of the shared
 * executor's thread pool.
 */
interface IApplicationModule {
    var threadPoolSize: Int
    val modules: Module
}
