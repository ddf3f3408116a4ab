/*
 * Parses strings to Int or Long in a given radix and returns null rather than throwing on empty
 * input, a lone sign, a bad digit or overflow. Each parser builds the value as a negative number,
 * because the negative range is one larger than the positive one, and negates it at the end unless
 * a leading minus was seen. The overflow check first compares against a fixed bound for radix 36
 * and divides by the actual radix only once that cheap bound is crossed. The no-radix overloads
 * forward with radix 10.
 */
package unnamed

internal open class StringNumberParser : StringConversionsBase() {

    internal companion object {

        @JvmStatic
        fun String.toIntOrNull(): Int? {
            return this.toIntOrNull(10)
        }

        @JvmStatic
        fun String.toIntOrNull(radix: Int): Int? {
            checkRadix(radix)

            val length = this.length
            if (length == 0) return null

            val start: Int
            val isNegative: Boolean
            var limit: Int

            val firstChar = this[0]
            if (firstChar < '0') { // Possible leading "+" or "-"
                if (length == 1) return null

                start = 1
                if (firstChar == '-') {
                    isNegative = true
                    // With a minus sign the full Int.MIN_VALUE is allowed. Otherwise the limit is
                    // -Int.MAX_VALUE, so "+2147483648" is rejected.
                    limit = Int.MIN_VALUE
                } else if (firstChar == '+') {
                    isNegative = false
                    limit = -Int.MAX_VALUE
                } else return null
            } else {
                start = 0
                isNegative = false
                limit = -Int.MAX_VALUE
            }

            // -59652323 * 36 = -2147483628, which still fits, so any result at or above this bound
            // can be multiplied by any radix up to 36 safely.
            val limitForMaxRadix = -59652323 //Int.MIN_VALUE / 36
            var limitBeforeMul = limitForMaxRadix

            var result = 0
            var i = start
            while (i < length) {
                val digit = digitOf(this[i], radix)
                if (digit < 0) return null
                // For "2147483648", after nine digits result is -214748364, which is below the
                // bound. The limit narrows to -2147483647 / 10 = -214748364, so the loop
                // continues, and the check on the last digit then fails.
                if (result < limitBeforeMul) {
                    if (limitBeforeMul != limitForMaxRadix) return null

                    // Narrow the limit to the actual radix once; a second miss means overflow
                    limitBeforeMul = limit / radix
                    if (result < limitBeforeMul) return null
                }

                result *= radix
                // Compares before subtracting so that result - digit can never wrap. Continuing
                // the example, -2147483640 < -2147483647 + 8 gives null, while with a leading
                // minus the limit is Int.MIN_VALUE, the check passes, and the result is exactly
                // -2147483648.
                if (result < limit + digit) return null
                result -= digit
                i++
            }

            // For non-negative input result is at least -Int.MAX_VALUE, so negating it cannot
            // overflow.
            return if (isNegative) result else -result
        }

        @JvmStatic
        fun String.toLongOrNull(): Long? {
            return this.toLongOrNull(10)
        }

        @JvmStatic
        fun String.toLongOrNull(radix: Int): Long? {
            checkRadix(radix)

            val length = this.length
            if (length == 0) return null

            val start: Int
            val isNegative: Boolean
            var limit: Long

            val firstChar = this[0]
            if (firstChar < '0') { // Possible leading "+" or "-"
                if (length == 1) return null

                start = 1
                if (firstChar == '-') {
                    isNegative = true
                    limit = Long.MIN_VALUE
                } else if (firstChar == '+') {
                    isNegative = false
                    limit = -Long.MAX_VALUE
                } else return null
            } else {
                start = 0
                isNegative = false
                limit = -Long.MAX_VALUE
            }

            // 256204778801521550 * 36 = 9223372036854775800, which is just inside the Long range.
            val limitForMaxRadix = -256204778801521550 //Long.MIN_VALUE / 36
            var limitBeforeMul = limitForMaxRadix

            var result = 0L
            var i = start
            while (i < length) {
                val digit = digitOf(this[i], radix)
                if (digit < 0) return null
                // Same two-stage overflow check as in the Int parser.
                if (result < limitBeforeMul) {
                    if (limitBeforeMul != limitForMaxRadix) return null

                    // Narrow the limit to the actual radix once; a second miss means overflow
                    limitBeforeMul = limit / radix
                    if (result < limitBeforeMul) return null
                }

                result *= radix
                if (result < limit + digit) return null
                result -= digit
                i++
            }

            return if (isNegative) result else -result
        }
    }

}
