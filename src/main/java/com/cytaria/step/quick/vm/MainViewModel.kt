/*
 * Builds BaseViewModel on a new RemoteDataSource and creates one MutableLiveData during init;
 * mainRepository is only a constructor parameter, not a property.
 */
package com.cytaria.step.quick.vm

import androidx.lifecycle.MutableLiveData
import app.repository.MainRepository
import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.vm.base.BaseViewModel

class MainViewModel constructor(mainRepository: MainRepository):BaseViewModel(
    RemoteDataSource()
) {

    init {
        // Created during construction; the instance is not kept.
        MutableLiveData<String>()
    }

}
