package com.cytaria.step.quick.vm

import app.repository.UserRepository
import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.vm.base.BaseViewModel

/**
 * The base class gets its own new RemoteDataSource per instance.
 */
class UserViewModel(userRepository: UserRepository) : BaseViewModel(RemoteDataSource()) {
}
