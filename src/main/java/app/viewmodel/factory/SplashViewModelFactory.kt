/*
 * Creates a SplashViewModel for Koin using the SplashRepository resolved in the given scope.
 */
package app.viewmodel.factory

import com.cytaria.step.quick.vm.SplashViewModel
import app.repository.SplashRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SplashViewModelFactory : Function2<Scope, DefinitionParameters, SplashViewModel> {
    /**
     * Definition parameters are accepted only to fit the signature and stay unused.
     */
    override fun invoke(scope: Scope, it: DefinitionParameters): SplashViewModel {
        return SplashViewModel(scope.get<SplashRepository>())
    }
}
