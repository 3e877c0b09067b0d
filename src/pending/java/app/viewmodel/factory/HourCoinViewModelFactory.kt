package app.viewmodel.factory

import com.cytaria.step.quick.vm.HourCoinViewModel
import app.repository.HourCoinRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object HourCoinViewModelFactory : Function2<Scope, ParametersHolder, HourCoinViewModel> {
    override fun invoke(scope: Scope, it: ParametersHolder): HourCoinViewModel {
        // Koin throws here if no HourCoinRepository binding is reachable from this scope.
        return HourCoinViewModel(scope.get<HourCoinRepository>())
    }
}
