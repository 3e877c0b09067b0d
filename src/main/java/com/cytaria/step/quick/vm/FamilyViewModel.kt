/*
 * Hands BaseViewModel a fresh RemoteDataSource; familyRepository is only a constructor parameter,
 * not a property.
 */
package com.cytaria.step.quick.vm

import app.repository.FamilyRepository
import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.vm.base.BaseViewModel

class FamilyViewModel(familyRepository: FamilyRepository):BaseViewModel(
    RemoteDataSource()
) {
}
