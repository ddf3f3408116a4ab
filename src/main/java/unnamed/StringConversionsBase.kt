package unnamed

/**
 * Base of the string-to-number parsers: the radix and digit helpers they share.
 */
internal open class StringConversionsBase {

    internal companion object {

        fun checkRadix(radix: Int): Int {
            if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) {
                throw IllegalArgumentException("radix $radix was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}")
            }
            return radix
        }

        /**
         * The value of [char] as a digit in [radix], or -1 when it is not one.
         */
        fun digitOf(char: Char, radix: Int): Int = Character.digit(char.code, radix)
    }
}
