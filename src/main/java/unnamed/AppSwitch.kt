package unnamed

/**
 * App-wide switch for the alternate ad configuration (the connect-enter position numbered 202). Off unless
 * turned on.
 */
object AppSwitch {
    @Volatile
    var enabled: Boolean = false

    fun isEnabled(): Boolean = enabled
}
