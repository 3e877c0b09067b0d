/*
 * Builds a HourCoinViewModel for Koin, resolving its HourCoinRepository from the scope it is
 * called with.
 */
package app.viewmodel.factory

import com.cytaria.step.quick.vm.HourCoinViewModel
import app.repository.HourCoinRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object HourCoinViewModelFactory : Function2<Scope, DefinitionParameters, HourCoinViewModel> {
    /**
     * The definition parameters go unused, so callers cannot override the repository.
     */
    override fun invoke(scope: Scope, it: DefinitionParameters): HourCoinViewModel {
        return HourCoinViewModel(scope.get<HourCoinRepository>())
    }
}
