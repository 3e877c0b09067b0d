/*
 * Declares a repository type taking a RemoteDataSource, with an empty class body.
 */
package app.repository

import app.quick.core.net.repository.datasource.RemoteDataSource

class MainRepository constructor(mainDatasource: RemoteDataSource) {

}
