package hu.calreno.dkp

import hu.calreno.dkp.communication.BackendService
import hu.calreno.dkp.communication.IBackendService
import hu.calreno.dkp.interactor.AccuChekInteractor
import hu.calreno.dkp.interactor.AuthInteractor
import hu.calreno.dkp.interactor.DiscountInteractor
import hu.calreno.dkp.interactor.IAccuChekInteractor
import hu.calreno.dkp.interactor.IAuthInteractor
import hu.calreno.dkp.interactor.IDiscountInteractor
import hu.calreno.dkp.interactor.IMeasurementInteractor
import hu.calreno.dkp.interactor.INewsInteractor
import hu.calreno.dkp.interactor.IRecipesInteractor
import hu.calreno.dkp.interactor.MeasurementInteractor
import hu.calreno.dkp.interactor.NewsInteractor
import hu.calreno.dkp.interactor.RecipesInteractor
import hu.calreno.dkp.interactor.clientsession.ClientExceptionBuilder
import hu.calreno.dkp.presentation.calculator.bmi.BMIPresenter
import hu.calreno.dkp.presentation.calculator.bmi.IBMIPresenter
import hu.calreno.dkp.presentation.calculator.findrisk.FindriskPresenter
import hu.calreno.dkp.presentation.calculator.findrisk.IFindriskPresenter
import hu.calreno.dkp.presentation.datahandling.DataHandlingPresenter
import hu.calreno.dkp.presentation.datahandling.IDataHandlingPresenter
import hu.calreno.dkp.presentation.discount.DiscountPresenter
import hu.calreno.dkp.presentation.discount.IDiscountPresenter
import hu.calreno.dkp.presentation.impressum.IImpressumPresenter
import hu.calreno.dkp.presentation.impressum.ImpressumPresenter
import hu.calreno.dkp.presentation.login.ILoginPresenter
import hu.calreno.dkp.presentation.login.LoginPresenter
import hu.calreno.dkp.presentation.measurement.avaragebloodsugar.AverageBloodSugarMeasurementPresenter
import hu.calreno.dkp.presentation.measurement.avaragebloodsugar.IAverageBloodSugarMeasurementPresenter
import hu.calreno.dkp.presentation.measurement.graph.IMeasurementGraphPresenter
import hu.calreno.dkp.presentation.measurement.graph.MeasurementGraphPresenter
import hu.calreno.dkp.presentation.measurement.list.IMeasurementListPresenter
import hu.calreno.dkp.presentation.measurement.list.MeasurementListPresenter
import hu.calreno.dkp.presentation.measurement.sharelist.IShareListPresenter
import hu.calreno.dkp.presentation.measurement.sharelist.ShareListPresenter
import hu.calreno.dkp.presentation.menu.IMenuPresenter
import hu.calreno.dkp.presentation.menu.MenuPresenter
import hu.calreno.dkp.presentation.news.detail.INewsDetailPresenter
import hu.calreno.dkp.presentation.news.detail.NewsDetailPresenter
import hu.calreno.dkp.presentation.news.list.INewsListPresenter
import hu.calreno.dkp.presentation.news.list.NewsListPresenter
import hu.calreno.dkp.presentation.onboard.IOnboardingPresenter
import hu.calreno.dkp.presentation.onboard.OnboardingPresenter
import hu.calreno.dkp.presentation.quickhelp.IQuickHelpPresenter
import hu.calreno.dkp.presentation.quickhelp.QuickHelpPresenter
import hu.calreno.dkp.presentation.recipe.detail.IRecipeDetailsPresenter
import hu.calreno.dkp.presentation.recipe.detail.RecipeDetailsPresenter
import hu.calreno.dkp.presentation.recipe.list.IRecipeListPresenter
import hu.calreno.dkp.presentation.recipe.list.RecipeListPresenter
import hu.calreno.dkp.presentation.register.IRegisterPresenter
import hu.calreno.dkp.presentation.register.RegisterPresenter
import hu.calreno.dkp.presentation.reminder.examination.ExaminationReminderPresenter
import hu.calreno.dkp.presentation.reminder.examination.IExaminationReminderPresenter
import hu.calreno.dkp.presentation.reminder.insulin.IInsulinReminderPresenter
import hu.calreno.dkp.presentation.reminder.insulin.InsulinReminderPresenter
import hu.calreno.dkp.presentation.reminder.pill.IPillReminderPresenter
import hu.calreno.dkp.presentation.reminder.pill.PillReminderPresenter
import hu.calreno.dkp.presentation.reminder.recipe.IRecipeReminderPresenter
import hu.calreno.dkp.presentation.reminder.recipe.RecipeReminderPresenter
import hu.calreno.dkp.presentation.settings.ISettingsPresenter
import hu.calreno.dkp.presentation.settings.SettingsPresenter
import hu.calreno.dkp.presentation.settings.passwordprotection.IPasswordProtectionPresenter
import hu.calreno.dkp.presentation.settings.passwordprotection.PasswordProtectionPresenter
import hu.calreno.dkp.presentation.settings.profile.IProfilePresenter
import hu.calreno.dkp.presentation.settings.profile.ProfilePresenter
import hu.calreno.dkp.presentation.splash.ISplashPresenter
import hu.calreno.dkp.presentation.splash.SplashPresenter
import hu.calreno.dkp.presentation.tutorial.ITutorialPresenter
import hu.calreno.dkp.presentation.tutorial.TutorialPresenter
import hu.calreno.dkp.repository.LegacyDatabaseReader
import hu.calreno.dkp.repository.discount.DiscountRepository
import hu.calreno.dkp.repository.discount.IDiscountRepository
import hu.calreno.dkp.repository.measurement.IMeasurementRepository
import hu.calreno.dkp.repository.measurement.MeasurementRepository
import hu.calreno.dkp.repository.news.INewsRepository
import hu.calreno.dkp.repository.news.NewsRepository
import hu.calreno.dkp.repository.recipe.IRecipesRepository
import hu.calreno.dkp.repository.recipe.RecipesRepository
import hu.calreno.dkp.repository.sequenceNumber.ISequenceNumberRepository
import hu.calreno.dkp.repository.sequenceNumber.SequenceNumberRepository
import hu.calreno.dkp.util.Formatter
import hu.calreno.dkp.util.IFormatter
import hu.calreno.dkp.util.IMeasurementDropboxShareHelper
import hu.calreno.dkp.util.IMeasurementFileShareHelper
import hu.calreno.dkp.util.MeasurementDropboxShareHelper
import hu.calreno.dkp.util.MeasurementFileShareHelper
import hu.calreno.dkp.util.bluetooth.AccuChekMeasurementParser
import hu.calreno.dkp.util.bluetooth.BleCommunicationHelper
import hu.calreno.dkp.util.bluetooth.ByteArrayConverter
import hu.calreno.dkp.util.bluetooth.IAccuChekMeasurementParser
import hu.calreno.dkp.util.bluetooth.IBleCommunicationHelper
import hu.calreno.dkp.util.bluetooth.IByteArrayConverter

import org.koin.dsl.module

/**
 * The returned module must be loaded into Koin before any of these types is requested. Otherwise
 * every get() lookup fails at runtime.
 */
object AppModule {

    /**
     * Each call builds a new Module. The definitions are only recipes, and nothing is constructed
     * until it is first requested. Because resolution is lazy, the order of declarations does not
     * matter, so a presenter may depend on an interactor or helper declared further down.
     */
    fun getModules() = module {

        // Presenters are declared with single, so one instance lives as long as the Koin container
        // and is shared by every screen that asks for it. Any state a presenter holds survives
        // leaving and re-entering its screen. Each get() resolves the constructor parameter at its
        // position by that parameter's declared type. The number of get() calls must therefore
        // match the constructor, and every parameter type must have a binding in a loaded module.
        // A missing binding shows up only when the definition is first resolved, not at start-up.
        single<ISplashPresenter> { SplashPresenter(get(), get()) }
        single<IOnboardingPresenter> { OnboardingPresenter(get(), get(), get()) }
        single<ILoginPresenter> { LoginPresenter(get(), get(), get(), get(), get(), get()) }
        single<IRegisterPresenter> { RegisterPresenter(get(), get(), get(), get(), get(), get()) }
        single<IMeasurementGraphPresenter>{ MeasurementGraphPresenter(get(), get(), get(), get(), get()) }
        single<IMeasurementListPresenter>{ MeasurementListPresenter(get(), get(), get(), get(), get()) }
        single<IAverageBloodSugarMeasurementPresenter> { AverageBloodSugarMeasurementPresenter(get(), get(), get(), get()) }
        single<IBMIPresenter> { BMIPresenter(get(), get(), get(), get(), get()) }
        single<IFindriskPresenter> { FindriskPresenter(get(), get(), get(), get(), get()) }
        single<IDataHandlingPresenter> { DataHandlingPresenter(get(), get(), get(), get(), get(), get(), get()) }
        single<IDiscountPresenter> { DiscountPresenter(get(), get(), get(), get()) }
        single<IImpressumPresenter> { ImpressumPresenter(get()) }
        single<INewsDetailPresenter> { NewsDetailPresenter(get(), get(), get()) }
        single<INewsListPresenter> { NewsListPresenter(get(), get(), get()) }
        single<IQuickHelpPresenter> { QuickHelpPresenter(get()) }
        single<IRecipeDetailsPresenter> { RecipeDetailsPresenter(get(), get(), get(), get()) }
        single<IRecipeListPresenter> { RecipeListPresenter(get(), get(), get()) }
        single<IExaminationReminderPresenter> { ExaminationReminderPresenter(get(), get(), get()) }
        single<IInsulinReminderPresenter> { InsulinReminderPresenter(get(), get(), get()) }
        single<IPillReminderPresenter> { PillReminderPresenter(get(), get(), get()) }
        single<IRecipeReminderPresenter> { RecipeReminderPresenter(get(), get(), get()) }
        single<IPasswordProtectionPresenter> { PasswordProtectionPresenter(get()) }
        single<IProfilePresenter> { ProfilePresenter(get(), get(), get(), get(), get(), get()) }
        single<ITutorialPresenter> { TutorialPresenter(get(), get(), get()) }
        single<IMenuPresenter> { MenuPresenter(get()) }
        single<ISettingsPresenter> { SettingsPresenter(get(), get()) }
        single<IShareListPresenter> { ShareListPresenter(get(), get(), get(), get()) }
        // Interactor
        single<IAuthInteractor> { AuthInteractor(get(), get(), get(), get()) }
        single<INewsInteractor> { NewsInteractor(get(), get()) }
        single<IDiscountInteractor> { DiscountInteractor(get(), get())  }
        single<IRecipesInteractor> { RecipesInteractor(get(), get()) }
        single<IMeasurementInteractor> { MeasurementInteractor(get(), get(), get()) }
        single<IAccuChekInteractor> { AccuChekInteractor(get(), get(), get(), get()) }
        // Repository
        single<INewsRepository> { NewsRepository(get(), get()) }
        single<IDiscountRepository> { DiscountRepository(get(), get())  }
        single<IRecipesRepository> { RecipesRepository(get(), get(), get()) }
        single<IMeasurementRepository> { MeasurementRepository(get(), get(), get()) }
        single<ISequenceNumberRepository> { SequenceNumberRepository(get()) }
        // Generics
        single { ClientExceptionBuilder() }
        // One shared IBackendService serves every interactor and repository that depends on it.
        single<IBackendService> { BackendService() }
        single<IFormatter> { Formatter() }
        // The converter and parser below are shared singletons, so every consumer of
        // IByteArrayConverter or IAccuChekMeasurementParser gets the same instance.
        single<IBleCommunicationHelper> { BleCommunicationHelper(get(), get()) }
        single<IByteArrayConverter> { ByteArrayConverter() }
        single<IAccuChekMeasurementParser> { AccuChekMeasurementParser(get()) }
        single<IMeasurementFileShareHelper> { MeasurementFileShareHelper(get(), get()) }
        single<IMeasurementDropboxShareHelper> { MeasurementDropboxShareHelper() }
        // Like ClientExceptionBuilder, this is bound by concrete type, so dependants must request
        // LegacyDatabaseReader directly. Its four dependencies are resolved lazily, the first time
        // it is requested.
        single { LegacyDatabaseReader(get(), get(), get(), get()) }
    }
}
