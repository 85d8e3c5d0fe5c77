/*
 * Supplies the Koin setup: each read of modules builds a new module from AppModuleDeclaration, and
 * the thread pool size starts at five.
 */
package hu.calreno.dkp

import hu.belnenia.cvframeworklibrary.IApplicationModule
import org.koin.core.module.Module
import org.koin.dsl.module

object AppModule : IApplicationModule {
    override var threadPoolSize: Int = 5

    override val modules: Module
        get() = module(moduleDeclaration = AppModuleDeclaration)
}
