/*
 * Builds a MainViewModel for Koin, pulling its MainRepository from the scope passed in.
 */
package app.viewmodel.factory

import com.cytaria.step.quick.vm.MainViewModel
import app.repository.MainRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object MainViewModelFactory : Function2<Scope, DefinitionParameters, MainViewModel> {
    /**
     * The supplied definition parameters are not read by this factory.
     */
    override fun invoke(scope: Scope, it: DefinitionParameters): MainViewModel {
        return MainViewModel(scope.get<MainRepository>())
    }
}
