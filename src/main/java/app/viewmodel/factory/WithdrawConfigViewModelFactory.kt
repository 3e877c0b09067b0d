/*
 * Creates a WithdrawConfigViewModel per call, backed by the WithdrawRepository resolved from the
 * Koin scope.
 */
package app.viewmodel.factory

import app.repository.WithdrawRepository
import com.cytaria.step.quick.vm.WithdrawConfigViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import kotlin.jvm.functions.Function2

object WithdrawConfigViewModelFactory : Function2<Scope, DefinitionParameters, WithdrawConfigViewModel> {
    /**
     * Parameters go unused; the repository binding alone decides what the view model receives.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters
    ): WithdrawConfigViewModel = WithdrawConfigViewModel(scope.get<WithdrawRepository>()
    )
}
