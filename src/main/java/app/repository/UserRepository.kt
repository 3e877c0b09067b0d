package app.repository

import app.quick.core.net.repository.datasource.RemoteDataSource

// Takes a remote data source but keeps no reference to it.
class UserRepository(remoteDataSource: RemoteDataSource) {
}
