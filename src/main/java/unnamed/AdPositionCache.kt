package unnamed

/**
 * The counters of one ad position, kept as JSON under the position's name in the "key_position_cache_num"
 * store: the configured ad id and daily limits, and today's show, click and load counts.
 */
class AdPositionCache(
    var positionName: String,
    var adsId: String,
    var maxShowNum: Int,
    var maxClickNum: Int
) {
    var showNum: Int = 0
    var clickNum: Int = 0
    var loadNum: Int = 0
    /** When a count last changed (or was reset for a new day). */
    private var lastTime: Long = 0

    fun getLastTime(): Long = lastTime
    fun setLastTime(time: Long) { lastTime = time }

    fun getMaxShowCount(): Int = maxShowNum
    fun getMaxClickCount(): Int = maxClickNum
    fun getShowCount(): Int = showNum
    fun setShowCount(count: Int) { showNum = count }
    fun getClickCount(): Int = clickNum
    fun setClickCount(count: Int) { clickNum = count }
}
