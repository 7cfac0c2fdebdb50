/*
 * Kotlin-lambda wrappers around RxJava Single.zip, plus a caching helper. The zip overloads adapt
 * a plain function to BiFunction or Function3. zipToTuple uses the three-way zip to build a
 * Triple.
 */
package app.rx

import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import java.util.concurrent.atomic.AtomicReference

fun <T, U, P : Any> zip(xs: Single<T>, ys: Single<U>, f: (T, U) -> P): Single<P> =
  Single.zip(xs, ys, BiFunction<T, U, P> { a, b -> f(a, b) })

fun <T, U, V, P : Any> zip(xs: Single<T>, ys: Single<U>, zs: Single<V>, f: (T, U, V) -> P): Single<P> =
  Single.zip(xs, ys, zs, Function3<T, U, V, P> { a, b, c -> f(a, b, c) })

fun <T, U, V> zipToTuple(xs: Single<T>, ys: Single<U>, zs: Single<V>): Single<Triple<T, U, V>> =
  zip(xs, ys, zs, { a, b, c -> Triple(a, b, c) })

/**
 * If the cache is empty, fromCallable fails on the null and the source Single runs instead. Each
 * successful value, cached or fresh, is then written back into the cache.
 */
fun <T> Single<T>.cacheOnSuccess(cache: AtomicReference<T>): Single<T> =
  Single.fromCallable { cache.get() }
      .onErrorResumeNext(Function<Throwable, Single<T>> { this })
      .doOnSuccess { it: T -> cache.set(it) }
