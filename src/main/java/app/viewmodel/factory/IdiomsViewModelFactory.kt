package app.viewmodel.factory

import app.repository.IdiomsRepository
import com.cytaria.step.quick.vm.IdiomsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import kotlin.jvm.functions.Function2

object IdiomsViewModelFactory : Function2<Scope, DefinitionParameters, IdiomsViewModel> {
    /**
     * Each call builds a new IdiomsViewModel; whether IdiomsRepository is shared depends on its
     * Koin binding.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters
    ): IdiomsViewModel = IdiomsViewModel(scope.get<IdiomsRepository>())
}
