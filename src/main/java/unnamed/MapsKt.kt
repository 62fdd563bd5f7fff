package unnamed

import java.util.LinkedHashMap

public fun <K, V> Map<K, V>.getValue(key: K): V {
    return getOrImplicitDefaultNullable(key)
}

@Suppress("UNCHECKED_CAST")
public fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

/**
 * Zero pairs return the shared empty map. Otherwise insertion order is kept and a repeated key
 * keeps its last value.
 */
public fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> =
        if (pairs.size > 0) pairs.toMap(LinkedHashMap<K, V>(mapCapacity(pairs.size))) else emptyMap()

/**
 * Sized to hold expectedSize under a 0.75 load factor, e.g. 12 gives 16 and 2 gives 3. From 2^30
 * upward it returns Int.MAX_VALUE.
 */
public fun mapCapacity(expectedSize: Int): Int {
    if (expectedSize < 3) {
        return expectedSize + 1
    }
    if (expectedSize < 1 shl 30) {
        return expectedSize + expectedSize / 3
    }
    return Int.MAX_VALUE // any large value
}

public fun <K, V, M : MutableMap<in K, in V>> Array<out Pair<K, V>>.toMap(destination: M): M {
    destination.putAll(this)
    return destination
}

public fun <K, V> MutableMap<in K, in V>.putAll(pairs: Array<out Pair<K, V>>) {
    for ((key, value) in pairs) {
        put(key, value)
    }
}
