package unnamed

import java.util.Arrays

private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

// Largest size the result array is grown to
private const val MAX_SIZE = Int.MAX_VALUE - 2

/**
 * The reported size and the iterated count may differ, so the array grows or is trimmed to the
 * real count.
 */
public fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY
    val iter = collection.iterator()
    if (!iter.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iter.next()
        if (i >= result.size) {
            if (!iter.hasNext()) return result
            // the iterator yields more elements than the reported size: grow by half
            var newSize = (i * 3 + 1) ushr 1
            // Growth is 3/2, e.g. 10 becomes 15. If i*3+1 overflows, the result can be no larger
            // than i, so it is clamped to MAX_SIZE.
            if (newSize <= i) {
                if (i >= MAX_SIZE) throw OutOfMemoryError()
                newSize = MAX_SIZE
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iter.hasNext()) {
            // The iterator yielded fewer elements than size, so trim to i.
            return Arrays.copyOf(result, i)
        }
    }
}

/**
 * Fills the given array when it is large enough, otherwise makes a new one of the same component
 * type. Throws on a null array.
 */
@Suppress("UNCHECKED_CAST")
public fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // A null in the first slot marks the end when there are no elements.
        if (array.size > 0) array[0] = null
        return array
    }
    val iter = collection.iterator()
    if (!iter.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    var result = if (size <= array.size) array
            else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = iter.next()
        if (i >= result.size) {
            if (!iter.hasNext()) return result
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= MAX_SIZE) throw OutOfMemoryError()
                newSize = MAX_SIZE
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iter.hasNext()) {
            // When the caller's array has room left over, a null after the last element marks the
            // end.
            if (result === array) {
                array[i] = null
                return array
            }
            return Arrays.copyOf(result, i)
        }
    }
}
