/*
 * Registers twelve view model definitions into a Koin module that the caller passes in. Each
 * definition builds its view model from one constructor argument that Koin resolves by type
 * through get().
 */
package app.viewmodel.factory

import com.cytaria.step.quick.vm.FamilyViewModel
import com.cytaria.step.quick.vm.FeedbackViewModel
import com.cytaria.step.quick.vm.HomeViewModel
import com.cytaria.step.quick.vm.HourCoinViewModel
import com.cytaria.step.quick.vm.IdiomsViewModel
import com.cytaria.step.quick.vm.MainViewModel
import com.cytaria.step.quick.vm.OfficialAwardViewModel
import com.cytaria.step.quick.vm.QuestionViewModel
import com.cytaria.step.quick.vm.SplashViewModel
import com.cytaria.step.quick.vm.TurnViewModel
import com.cytaria.step.quick.vm.UserViewModel
import com.cytaria.step.quick.vm.WithdrawConfigViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Because the object is a function type taking a Module, it can be invoked like a builder function
 * on any Koin module.
 */
object ViewModelModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            // Each get() runs only when that view model is requested, so a matching definition
            // must be loaded by then or Koin throws.
            viewModel { FeedbackViewModel(get()) }
            viewModel { MainViewModel(get()) }
            viewModel { HourCoinViewModel(get()) }
            viewModel { SplashViewModel(get()) }
            viewModel { UserViewModel(get()) }
            viewModel { WithdrawConfigViewModel(get()) }
            viewModel { HomeViewModel(get()) }
            viewModel { TurnViewModel(get()) }
            viewModel { OfficialAwardViewModel(get()) }
            viewModel { FamilyViewModel(get()) }
            viewModel { IdiomsViewModel(get()) }
            viewModel { QuestionViewModel(get()) }
        }
    }
}
