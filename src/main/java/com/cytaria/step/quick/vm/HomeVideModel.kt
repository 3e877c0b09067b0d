package com.cytaria.step.quick.vm

import app.repository.MainSourceHolder
import com.cytaria.step.quick.vm.base.BaseViewModel

/**
 * Builds a fresh RemoteDataSource per instance; homeRepository is a plain parameter, never stored.
 */
class HomeVideModel(homeRepository: MainSourceHolder):BaseViewModel(
    app.quick.core.net.repository.datasource.RemoteDataSource()
) {
}
