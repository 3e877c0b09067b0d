/*
 * Builds a HomeViewModel for Koin from the scope's HomeRepository and ignores any definition
 * parameters.
 */
package app.viewmodel.factory

import com.cytaria.step.quick.vm.HomeViewModel
import app.repository.HomeRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object HomeViewModelFactory : Function2<Scope, DefinitionParameters, HomeViewModel> {
    override fun invoke(scope: Scope, it: DefinitionParameters): HomeViewModel {
        // Koin must have a HomeRepository definition, or this get throws.
        return HomeViewModel(scope.get<HomeRepository>())
    }
}
