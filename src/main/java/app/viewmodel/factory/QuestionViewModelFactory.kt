/*
 * Creates a QuestionViewModel for Koin, taking its QuestionRepository from whatever scope invokes
 * it.
 */
package app.viewmodel.factory

import com.cytaria.step.quick.vm.QuestionViewModel
import app.repository.QuestionRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object QuestionViewModelFactory : Function2<Scope, DefinitionParameters, QuestionViewModel> {
    /**
     * Parameters supplied at injection time never reach the view model.
     */
    override fun invoke(scope: Scope, it: DefinitionParameters): QuestionViewModel {
        return QuestionViewModel(scope.get<QuestionRepository>())
    }
}
