/*
 * Gathers the app's Koin definitions into appModule: the view models declared by ViewModelModule,
 * one shared RemoteDataSource with a repository built on it for each type, and the weather
 * repository with its view model. A single is created on first request and then reused, so every
 * repository below is handed the same RemoteDataSource instance.
 */
package com.base.lib.core.di

import app.quick.core.net.repository.datasource.RemoteDataSource
import app.repository.IdiomsRepository
import app.repository.FamilyRepository
import app.repository.FeedbackRepository
import app.repository.HourCoinRepository
import app.repository.MainRepository
import app.repository.HomeRepository
import app.repository.OfficialAwardRepository
import app.repository.QuestionRepository
import app.repository.UserRepository
import app.repository.SplashRepository
import app.repository.TurnRepository
import app.repository.WithdrawRepository
import app.viewmodel.factory.ViewModelModule
import com.cytaria.step.quick.vm.WeatherViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import weather.app.data.remote.repository.WeatherRepository

/**
 * ViewModelModule is passed as this module's declaration block, so its definitions are what this
 * module holds.
 */
val viewModelModule = module(moduleDeclaration = ViewModelModule)

val repositoryModule = module {
    // Each get() in the repository definitions below resolves to this one instance.
    single { RemoteDataSource() }
    single { IdiomsRepository(get()) }
    single { FamilyRepository(get()) }
    single { FeedbackRepository(get()) }
    single { HourCoinRepository(get()) }
    single { MainRepository(get()) }
    single { HomeRepository(get()) }
    single { OfficialAwardRepository(get()) }
    single { QuestionRepository(get()) }
    single { UserRepository(get()) }
    single { SplashRepository(get()) }
    single { TurnRepository(get()) }
    single { WithdrawRepository(get()) }
}

val weatherModule = module {
    single { WeatherRepository() }
    // viewModel, unlike single, gives each owner its own instance, kept in that owner's
    // ViewModelStore.
    viewModel { WeatherViewModel(get()) }
}

/**
 * Loading this list loads all three modules at once, and get() looks across every loaded module.
 */
val appModule = listOf(viewModelModule, repositoryModule, weatherModule)
