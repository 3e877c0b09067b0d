package app.viewmodel.factory

import app.client.core.data.repository.BannerRepository
import app.repository.FamilyRepository
import app.repository.FeedbackRepository
import app.repository.HourCoinRepository
import app.repository.IdiomsRepository
import app.client.core.data.repository.MainSourceGuard
import app.client.core.data.repository.MainSourceHolder
import app.repository.OfficialAwardRepository
import app.repository.QuestionRepository
import app.client.core.data.repository.ShopRepository
import app.repository.SplashRepository
import app.client.core.data.repository.WithdrawRepository
import app.quick.core.net.repository.datasource.RemoteDataSource
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

/**
 * Declares every data source and repository as a single-instance definition.
 */
object AppModule : (Module) -> Unit {
    /**
     * Each block only registers a recipe; none of the lambdas run here, so a constructor's errors
     * or side effects show up when Koin first builds that type, not when this module is set up.
     */
    override fun invoke(module: Module) {
        // Every block follows the same steps: create the definition, set its factory and kind, then
        // declare it. Factory and kind are set before declare, so the module receives a complete
        // definition.
        val definition = BeanDefinition(null, null, RemoteDataSource::class)
        // The data source's factory uses a no-argument constructor; the repositories that take a
        // RemoteDataSource resolve this single instance from the module when they are created.
        definition.definition = { RemoteDataSource() }
        // With Kind.Single, Koin builds the instance once and returns that same object on every
        // later lookup, so each repository here is shared app-wide and any state it keeps outlives
        // single screens.
        definition.kind = Kind.Single
        // All thirteen declarations pass the same Options flags. A new block should copy
        // them unless it needs different behaviour.
        module.declareDefinition(definition, Options(false, false))

        // The definition is keyed by the class alone, with no qualifier, so callers resolve it by
        // type and each class here may appear only once.
        val definition1 = BeanDefinition(null, null, FeedbackRepository::class)
        // The type that get() resolves is inferred from the constructor's parameter; if that
        // parameter's type changes and no definition matches, the failure appears at the first
        // request for FeedbackRepository.
        definition1.definition = { FeedbackRepository(get()) }
        definition1.kind = Kind.Single
        module.declareDefinition(definition1, Options(false, false))

        // MainSourceGuard takes no injected arguments, so nothing in this module is wired into it.
        val definition2 = BeanDefinition(null, null, MainSourceGuard::class)
        definition2.definition = { MainSourceGuard() }
        definition2.kind = Kind.Single
        module.declareDefinition(definition2, Options(false, false))

        // Declaration order does not matter for the get() calls: this block could sit above the
        // RemoteDataSource block, because resolution happens only when the lambda runs.
        val definition3 = BeanDefinition(null, null, HourCoinRepository::class)
        definition3.definition = { HourCoinRepository(get()) }
        definition3.kind = Kind.Single
        module.declareDefinition(definition3, Options(false, false))

        val definition4 = BeanDefinition(null, null, SplashRepository::class)
        definition4.definition = { SplashRepository(get()) }
        definition4.kind = Kind.Single
        module.declareDefinition(definition4, Options(false, false))

        // BannerRepository, WithdrawRepository, MainSourceHolder, ShopRepository and
        // IdiomsRepository are built with no arguments, so they take nothing from the container.
        val definition5 = BeanDefinition(null, null, BannerRepository::class)
        definition5.definition = { BannerRepository() }
        definition5.kind = Kind.Single
        module.declareDefinition(definition5, Options(false, false))

        val definition6 = BeanDefinition(null, null, WithdrawRepository::class)
        definition6.definition = { WithdrawRepository() }
        definition6.kind = Kind.Single
        module.declareDefinition(definition6, Options(false, false))

        val definition7 = BeanDefinition(null, null, MainSourceHolder::class)
        definition7.definition = { MainSourceHolder() }
        definition7.kind = Kind.Single
        module.declareDefinition(definition7, Options(false, false))

        val definition8 = BeanDefinition(null, null, ShopRepository::class)
        definition8.definition = { ShopRepository() }
        definition8.kind = Kind.Single
        module.declareDefinition(definition8, Options(false, false))

        // Like the Feedback, HourCoin, Splash, OfficialAward and Question blocks, this one pulls a
        // single dependency through get().
        val definition9 = BeanDefinition(null, null, FamilyRepository::class)
        definition9.definition = { FamilyRepository(get()) }
        definition9.kind = Kind.Single
        module.declareDefinition(definition9, Options(false, false))

        val definition10 = BeanDefinition(null, null, OfficialAwardRepository::class)
        definition10.definition = { OfficialAwardRepository(get()) }
        definition10.kind = Kind.Single
        module.declareDefinition(definition10, Options(false, false))

        val definition11 = BeanDefinition(null, null, IdiomsRepository::class)
        definition11.definition = { IdiomsRepository() }
        definition11.kind = Kind.Single
        module.declareDefinition(definition11, Options(false, false))

        // To add a repository, copy a block with a new variable name and set both the factory and
        // the kind before declaring it.
        val definition12 = BeanDefinition(null, null, QuestionRepository::class)
        definition12.definition = { QuestionRepository(get()) }
        definition12.kind = Kind.Single
        // Once this call returns, the module holds thirteen singleton definitions, and no instance
        // has been built yet.
        module.declareDefinition(definition12, Options(false, false))
    }
}
