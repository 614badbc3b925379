package io.dcloud.uts

import kotlin.text.lastIndexOf as ktLastIndexOf

/**
 * Stand-in for the uni-app UTS runtime's JavaScript built-ins used by the modules: Date.now,
 * console.log, and the String / Number members with their JavaScript meaning (numbers are Number).
 */
class Date {
    companion object {
        fun now(): Number = System.currentTimeMillis()
    }
}

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}

fun String.lastIndexOf(searchString: String): Number = ktLastIndexOf(searchString)

/** JavaScript's substring(start): start is clamped to 0..length. */
fun String.substring(start: Number): String = this.drop(start.toDouble().coerceIn(0.0, length.toDouble()).toInt())

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

/** JavaScript's toString(radix) for whole numbers; other numbers print in base 10. */
fun Number.toString(radix: Number): String {
    val d = toDouble()
    return if (d == Math.floor(d) && !d.isInfinite()) java.lang.Long.toString(d.toLong(), radix.toInt()) else d.toString()
}
