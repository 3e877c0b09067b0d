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
import inject.container.core.context.Module
import inject.container.core.definition.AppDataHolder
import inject.container.core.definition.DataSourceWrapper
import inject.container.core.definition.DefinitionKind

/**
 * Declares every data source and repository as a single-instance definition.
 */
object AppModule : (Module) -> Unit {
    /**
     * Implementing (Module) -> Unit lets this object be passed wherever a module initializer
     * function is expected, and each call declares all thirteen definitions again on the given
     * module.
     */
    override fun invoke(module: Module) {
        // Every block follows the same steps: create the holder, set its factory and kind, then
        // declare it. Factory and kind are set before declare, so the module receives a complete
        // definition.
        val definition = AppDataHolder(null, null, RemoteDataSource::class)
        // The data source's factory uses a no-argument constructor; the repositories that take a
        // RemoteDataSource resolve this single instance from the module when they are created.
        definition.setFactory { RemoteDataSource() }
        // Single marks the type as one shared instance rather than a new object per request. Any
        // state a repository holds is therefore shared by all its users.
        definition.setKind(DefinitionKind.Single)
        // All thirteen declarations pass the same DataSourceWrapper flags. A new block should copy
        // them unless it needs different behaviour.
        module.declare(definition, DataSourceWrapper(false, false))

        val definition1 = AppDataHolder(null, null, FeedbackRepository::class)
        definition1.setFactory { FeedbackRepository(get()) }
        definition1.setKind(DefinitionKind.Single)
        module.declare(definition1, DataSourceWrapper(false, false))

        val definition2 = AppDataHolder(null, null, MainSourceGuard::class)
        definition2.setFactory { MainSourceGuard() }
        definition2.setKind(DefinitionKind.Single)
        module.declare(definition2, DataSourceWrapper(false, false))

        val definition3 = AppDataHolder(null, null, HourCoinRepository::class)
        definition3.setFactory { HourCoinRepository(get()) }
        definition3.setKind(DefinitionKind.Single)
        module.declare(definition3, DataSourceWrapper(false, false))

        val definition4 = AppDataHolder(null, null, SplashRepository::class)
        definition4.setFactory { SplashRepository(get()) }
        definition4.setKind(DefinitionKind.Single)
        module.declare(definition4, DataSourceWrapper(false, false))

        val definition5 = AppDataHolder(null, null, BannerRepository::class)
        definition5.setFactory { BannerRepository() }
        definition5.setKind(DefinitionKind.Single)
        module.declare(definition5, DataSourceWrapper(false, false))

        val definition6 = AppDataHolder(null, null, WithdrawRepository::class)
        definition6.setFactory { WithdrawRepository() }
        definition6.setKind(DefinitionKind.Single)
        module.declare(definition6, DataSourceWrapper(false, false))

        val definition7 = AppDataHolder(null, null, MainSourceHolder::class)
        definition7.setFactory { MainSourceHolder() }
        definition7.setKind(DefinitionKind.Single)
        module.declare(definition7, DataSourceWrapper(false, false))

        val definition8 = AppDataHolder(null, null, ShopRepository::class)
        definition8.setFactory { ShopRepository() }
        definition8.setKind(DefinitionKind.Single)
        module.declare(definition8, DataSourceWrapper(false, false))

        val definition9 = AppDataHolder(null, null, FamilyRepository::class)
        definition9.setFactory { FamilyRepository(get()) }
        definition9.setKind(DefinitionKind.Single)
        module.declare(definition9, DataSourceWrapper(false, false))

        val definition10 = AppDataHolder(null, null, OfficialAwardRepository::class)
        definition10.setFactory { OfficialAwardRepository(get()) }
        definition10.setKind(DefinitionKind.Single)
        module.declare(definition10, DataSourceWrapper(false, false))

        val definition11 = AppDataHolder(null, null, IdiomsRepository::class)
        definition11.setFactory { IdiomsRepository() }
        definition11.setKind(DefinitionKind.Single)
        module.declare(definition11, DataSourceWrapper(false, false))

        val definition12 = AppDataHolder(null, null, QuestionRepository::class)
        definition12.setFactory { QuestionRepository(get()) }
        definition12.setKind(DefinitionKind.Single)
        module.declare(definition12, DataSourceWrapper(false, false))
    }
}
