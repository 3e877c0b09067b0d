/*
 * Declares a repository type built from a RemoteDataSource; it defines no methods.
 */
package app.repository

import app.quick.core.net.repository.datasource.RemoteDataSource

class FamilyRepository constructor(dataSource: RemoteDataSource)
