package hu.calreno.dkp

import hu.calreno.dkp.communication.BackendService
import hu.calreno.dkp.communication.IBackendService
import hu.calreno.dkp.interactor.AccuChekInteractor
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
import hu.calreno.dkp.presentation.calculator.bmi.IBMIPresenter
import hu.calreno.dkp.presentation.calculator.findrisk.IFindriskPresenter
import hu.calreno.dkp.presentation.datahandling.IDataHandlingPresenter
import hu.calreno.dkp.presentation.discount.IDiscountPresenter
import hu.calreno.dkp.presentation.impressum.IImpressumPresenter
import hu.calreno.dkp.presentation.login.ILoginPresenter
import hu.calreno.dkp.presentation.login.LoginPresenter
import hu.calreno.dkp.presentation.measurement.avaragebloodsugar.IAverageBloodSugarMeasurementPresenter
import hu.calreno.dkp.presentation.measurement.graph.IMeasurementGraphPresenter
import hu.calreno.dkp.presentation.measurement.list.IMeasurementListPresenter
import hu.calreno.dkp.presentation.measurement.sharelist.IShareListPresenter
import hu.calreno.dkp.presentation.menu.IMenuPresenter
import hu.calreno.dkp.presentation.news.detail.INewsDetailPresenter
import hu.calreno.dkp.presentation.news.list.INewsListPresenter
import hu.calreno.dkp.presentation.onboard.IOnboardingPresenter
import hu.calreno.dkp.presentation.quickhelp.IQuickHelpPresenter
import hu.calreno.dkp.presentation.recipe.detail.IRecipeDetailsPresenter
import hu.calreno.dkp.presentation.recipe.list.IRecipeListPresenter
import hu.calreno.dkp.presentation.register.IRegisterPresenter
import hu.calreno.dkp.presentation.register.RegisterPresenter
import hu.calreno.dkp.presentation.reminder.examination.IExaminationReminderPresenter
import hu.calreno.dkp.presentation.reminder.insulin.IInsulinReminderPresenter
import hu.calreno.dkp.presentation.reminder.pill.IPillReminderPresenter
import hu.calreno.dkp.presentation.reminder.recipe.IRecipeReminderPresenter
import hu.calreno.dkp.presentation.settings.ISettingsPresenter
import hu.calreno.dkp.presentation.settings.passwordprotection.IPasswordProtectionPresenter
import hu.calreno.dkp.presentation.settings.profile.IProfilePresenter
import hu.calreno.dkp.presentation.splash.ISplashPresenter
import hu.calreno.dkp.presentation.tutorial.ITutorialPresenter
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

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

/**
 * The module it fills must be loaded into Koin before any of these types is requested. Otherwise
 * every get() lookup fails at runtime.
 */
object AppModuleDeclaration : (Module) -> Unit {

    /**
     * Each call fills a new Module. The definitions are only recipes, and nothing is constructed
     * until it is first requested. Because resolution is lazy, the order of declarations does not
     * matter, so a presenter may depend on an interactor or helper declared further down.
     */
    override fun invoke(module: Module): Unit = with(module) {

        // Presenters are declared with single, so one instance lives as long as the Koin container
        // and is shared by every screen that asks for it. Any state a presenter holds survives
        // leaving and re-entering its screen. Each class takes no constructor arguments and injects
        // its own dependencies by type, so every such type must have a binding in a loaded module.
        // A missing binding shows up only when the definition is first resolved, not at start-up.
        single<ISplashPresenter>(definition = SplashPresenterDefinition)
        single<IOnboardingPresenter>(definition = OnboardingPresenterDefinition)
        single<ILoginPresenter> { LoginPresenter() }
        single<IRegisterPresenter> { RegisterPresenter() }
        single<IMeasurementGraphPresenter>(definition = MeasurementGraphPresenterFactory)
        single<IMeasurementListPresenter>(definition = MeasurementListPresenterFactory)
        single<IAverageBloodSugarMeasurementPresenter>(definition = AverageBloodSugarMeasurementPresenterFactory)
        single<IBMIPresenter>(definition = BMIPresenterFactory)
        single<IFindriskPresenter>(definition = FindriskPresenterFactory)
        single<IDataHandlingPresenter>(definition = DataHandlingPresenterDefinition)
        single<IDiscountPresenter>(definition = DiscountPresenterDefinition)
        single<IImpressumPresenter>(definition = ImpressumPresenterDefinition)
        single<INewsDetailPresenter>(definition = NewsDetailPresenterDefinition)
        single<INewsListPresenter>(definition = NewsListPresenterDefinition)
        single<IQuickHelpPresenter>(definition = QuickHelpPresenterDefinition)
        single<IRecipeDetailsPresenter>(definition = RecipeDetailsPresenterDefinition)
        single<IRecipeListPresenter>(definition = RecipeListPresenterDefinition)
        single<IExaminationReminderPresenter>(definition = ExaminationReminderPresenterDefinition)
        single<IInsulinReminderPresenter>(definition = InsulinReminderPresenterDefinition)
        single<IPillReminderPresenter>(definition = PillReminderPresenterDefinition)
        single<IRecipeReminderPresenter>(definition = RecipeReminderPresenterDefinition)
        single<IPasswordProtectionPresenter>(definition = PasswordProtectionPresenterDefinition)
        single<IProfilePresenter>(definition = ProfilePresenterDefinition)
        single<ITutorialPresenter>(definition = TutorialPresenterDefinition)
        single<IMenuPresenter>(definition = MenuPresenterDefinition)
        single<ISettingsPresenter>(definition = SettingsPresenterDefinition)
        single<IShareListPresenter>(definition = ShareListPresenterDefinition)
        // Interactor
        single<IAuthInteractor>(definition = AuthInteractorDefinition)
        single<INewsInteractor> { NewsInteractor() }
        single<IDiscountInteractor> { DiscountInteractor() }
        single<IRecipesInteractor> { RecipesInteractor() }
        single<IMeasurementInteractor> { MeasurementInteractor() }
        single<IAccuChekInteractor> { AccuChekInteractor() }
        // Repository
        single<INewsRepository> { NewsRepository() }
        single<IDiscountRepository> { DiscountRepository() }
        single<IRecipesRepository> { RecipesRepository() }
        single<IMeasurementRepository> { MeasurementRepository() }
        single<ISequenceNumberRepository> { SequenceNumberRepository() }
        // Generics
        single { ClientExceptionBuilder() }
        // One shared IBackendService serves every interactor and repository that depends on it.
        single<IBackendService> { BackendService() }
        single<IFormatter> { Formatter() }
        // The converter and parser below are shared singletons, so every consumer of
        // IByteArrayConverter or IAccuChekMeasurementParser gets the same instance.
        single<IBleCommunicationHelper> { BleCommunicationHelper() }
        single<IByteArrayConverter> { ByteArrayConverter() }
        single<IAccuChekMeasurementParser> { AccuChekMeasurementParser() }
        single<IMeasurementFileShareHelper> { MeasurementFileShareHelper() }
        single<IMeasurementDropboxShareHelper> { MeasurementDropboxShareHelper() }
        // Like ClientExceptionBuilder, this is bound by concrete type, so dependants must request
        // LegacyDatabaseReader directly. Its Context is the Application handed to Koin.
        single { LegacyDatabaseReader(androidContext()) }
    }
}
