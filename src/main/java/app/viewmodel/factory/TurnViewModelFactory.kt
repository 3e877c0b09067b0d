/*
 * Builds a new TurnViewModel per call from the TurnRepository resolved in the Koin scope.
 */
package app.viewmodel.factory

import app.repository.TurnRepository
import com.cytaria.step.quick.vm.TurnViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import kotlin.jvm.functions.Function2

object TurnViewModelFactory :Function2<Scope, DefinitionParameters, TurnViewModel> {
    /**
     * Passed parameters are ignored; an unregistered repository makes scope.get throw.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters
    ): TurnViewModel = TurnViewModel(scope.get<TurnRepository>())
}
