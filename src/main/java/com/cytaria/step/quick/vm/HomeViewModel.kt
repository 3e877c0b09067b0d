/*
 * Builds BaseViewModel on a new RemoteDataSource; homeRepository is only a constructor parameter.
 */
package com.cytaria.step.quick.vm

import app.repository.HomeRepository
import com.cytaria.step.quick.vm.base.BaseViewModel

class HomeViewModel(homeRepository: HomeRepository):BaseViewModel(
    app.quick.core.net.repository.datasource.RemoteDataSource()
) {
}
