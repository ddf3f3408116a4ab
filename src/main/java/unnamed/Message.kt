package unnamed

import java.io.IOException

/**
 * A message kept as bytes; [toBytes] and [fromBytes] copy, so neither side can change the other's array.
 */
class Message private constructor(private val bytes: ByteArray) {
    fun toBytes(): ByteArray = bytes.copyOf()

    companion object {
        @JvmStatic
        fun fromBytes(bytes: ByteArray): Message = Message(bytes.copyOf())
    }
}

/**
 * Where [SerializationHelper.write] puts a message's bytes.
 */
interface Output {
    @Throws(IOException::class)
    fun write(bytes: ByteArray)
}

/**
 * Where [SerializationHelper.read] takes a message's bytes from.
 */
interface Input {
    @Throws(IOException::class)
    fun readBytes(): ByteArray
}
