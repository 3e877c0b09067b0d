package app.viewmodel.factory

import app.repository.FeedbackRepository
import com.cytaria.step.quick.vm.FeedbackViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import kotlin.jvm.functions.Function2

/**
 * Passed parameters are ignored; FeedbackRepository comes only from the Koin scope, which throws if it
 * is unregistered.
 */
object FeedbackViewModelFactory : Function2<Scope, DefinitionParameters, FeedbackViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters
    ): FeedbackViewModel = FeedbackViewModel(scope.get<FeedbackRepository>()
    )
}
