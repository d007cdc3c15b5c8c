/*
 * Log severities travel over the channel as integers 0 to 4. fromRaw maps an integer back to a
 * constant, or returns null.
 */
package bugly.flutter

enum class LogLevel(val raw: Int, ) {
    VERBOSE(0),
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4);

    companion object {
        fun fromRaw(raw: Int): LogLevel? {
            for (v in values()) {
                if (v.raw == raw) {
                    return v
                }
            }
            return null
        }
    }
}
