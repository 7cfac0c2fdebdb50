package app.option

/**
 * Maps null to None and any other value to Just; toNullable reverses this.
 */
fun <A : Any> A?.toOption(): Option<A> =
    if (this != null) this.unitOption() else None

fun <A : Any> A.unitOption(): Option<A> = Option.some(this)

fun <A> Option<A>.toNullable(): A? = (this as? Option.Just<A>)?.value

fun <A : Any> A.toSome(): Option<A> = Option.some(this)

/**
 * Applies f to a present value; None stays None.
 */
fun <A, B : Any> Option<A>.map(f: (A) -> B): Option<B> = flatMap { Option.some(f(it)) }
