package app.viewmodel.factory

import app.repository.UserRepository
import com.cytaria.step.quick.vm.UserViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import kotlin.jvm.functions.Function2

object UserViewModelFactory : Function2<Scope, DefinitionParameters, UserViewModel> {
    /**
     * Parameters are unused, so UserViewModel receives only the UserRepository resolved
     * from the scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters
    ): UserViewModel = UserViewModel(scope.get<UserRepository>())
}
