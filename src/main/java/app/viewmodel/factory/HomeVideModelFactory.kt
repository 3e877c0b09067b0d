package app.viewmodel.factory

import com.cytaria.step.quick.vm.HomeVideModel
import app.repository.HomeRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Fits Koin's Scope.(ParametersHolder) -> T definition shape, so it registers directly as one.
 */
object HomeVideModelFactory : Function2<Scope, DefinitionParameters, HomeVideModel> {
    override fun invoke(scope: Scope, it: DefinitionParameters): HomeVideModel {
        return HomeVideModel(scope.get<HomeRepository>())
    }
}
