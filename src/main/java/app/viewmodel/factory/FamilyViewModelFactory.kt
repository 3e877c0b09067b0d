/*
 * Creates a FamilyViewModel for Koin from the FamilyRepository resolved in the given scope.
 */
package app.viewmodel.factory

import com.cytaria.step.quick.vm.FamilyViewModel
import app.repository.FamilyRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FamilyViewModelFactory : Function2<Scope, DefinitionParameters, FamilyViewModel> {
    /**
     * Any parameters passed at injection time are ignored here.
     */
    override fun invoke(scope: Scope, it: DefinitionParameters): FamilyViewModel {
        return FamilyViewModel(scope.get<FamilyRepository>())
    }
}
