/*
 * Process-wide event bus built on one serialized PublishSubject. post sends any object to all
 * current subscribers, and observe filters that stream by class. register groups each owner's
 * Disposables, so a single unregister call clears them together.
 */
package com.jalvifen.mydrum

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.ConcurrentHashMap

object RxBus {

    /**
     * toSerialized lets post run from several threads while onNext calls still reach subscribers
     * one at a time.
     */
    val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()
    private val subscriptionsMap = ConcurrentHashMap<Any, CompositeDisposable>()

    fun post(event: Any) {
        bus.onNext(event)
    }


    /**
     * ofType drops events of other classes; for example, observe<MessageEventt>() ignores a posted
     * String.
     */
    inline fun <reified T : Any> observe(): Observable<T> {
        @Suppress("UNCHECKED_CAST")
        return bus.ofType(T::class.java) as Observable<T>
    }
    fun register(owner: Any, disposable: Disposable) {
        val compositeDisposable = subscriptionsMap.getOrPut(owner) {
            CompositeDisposable()
        }
        compositeDisposable.add(disposable)
    }
    fun unregister(owner: Any) {
        // Removing the entry before clearing means a later register for the same owner starts with
        // a fresh CompositeDisposable; clear disposes every held Disposable.
        subscriptionsMap.remove(owner)?.clear()
    }
}

fun Disposable.registerInBus(owner: Any) {
    RxBus.register(owner, this)
}
