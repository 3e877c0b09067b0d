/*
 * Declares Koin modules: an empty one and one with four singletons, each resolving its constructor
 * argument by type through get().
 */
package app.quick.core.net.di

import app.quick.core.net.repository.Item
import app.repository.MainRepository
import app.quick.core.net.repository.MainSourceHolder
import app.quick.core.net.repository.SecondaryItem
import org.koin.dsl.module

val PrimaryItemLookup = module { }

val SecondaryItemLookup = module {
    // Each get() fails when first resolved if no loaded definition matches.
    single { MainSourceHolder(get()) }
    single { Item(get()) }
    single { SecondaryItem(get()) }
    single { MainRepository(get()) }
}

val items = listOf(PrimaryItemLookup, SecondaryItemLookup)
