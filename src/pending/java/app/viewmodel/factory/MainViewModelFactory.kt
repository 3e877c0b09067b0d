package app.viewmodel.factory

import com.cytaria.step.quick.vm.MainViewModel
import app.repository.MainRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MainViewModelFactory : Function2<Scope, ParametersHolder, MainViewModel> {
    override fun invoke(scope: Scope, it: ParametersHolder): MainViewModel {
        // Every call builds a new MainViewModel; the repository's lifetime follows its own
        // binding.
        return MainViewModel(scope.get<MainRepository>())
    }
}
