/*
 * Builds BaseViewModel on a new RemoteDataSource; idiomsRepository is only a constructor
 * parameter.
 */
package com.cytaria.step.quick.vm

import app.repository.IdiomsRepository
import com.cytaria.step.quick.vm.base.BaseViewModel

class IdiomsViewModel(idiomsRepository: IdiomsRepository): BaseViewModel(
    app.quick.core.net.repository.datasource.RemoteDataSource()
) {
}
