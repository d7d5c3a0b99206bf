@file:JvmName("RxBusKt")

package com.jalvifen.mydrum

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Lets an Rx chain end with registerInBus(owner), so RxBus.unregister(owner) disposes it later.
 */
fun Disposable.registerInBus(owner: Any) {
    RxBus.register(owner, this)
}
