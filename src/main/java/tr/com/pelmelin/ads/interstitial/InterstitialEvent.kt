/*
 * Names an ad-triggering event by type and name, where null (ANY) serves as a wildcard in
 * configured paths. proximity scores how well a configured event fits a searched one, and
 * equals/hashCode compare both fields.
 */
package tr.com.pelmelin.ads.interstitial

class InterstitialEvent(val type: String?, val name: String?) {
    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_NAME = "name"
        private const val FAIL_SCORE = -5

        val ANY: String? = null
        /**
         * Two proximity calls of two fields each, with all four fields equal, give 1 + 1 + 1 + 1 =
         * 4.
         */
        const val EXACT_MATCH = 4

        /**
         * Equal fields score 1, which includes ANY against ANY. A concrete config field that
         * differs scores FAIL_SCORE, and ANY against a concrete value scores 0. For example,
         * config ("level", ANY) against ("level","end") gives 1 + 0 = 1.
         */
        internal fun fieldProximity(config: String?, event: String?): Int {
            return when {
                config == event -> 1
                config != ANY -> FAIL_SCORE
                else -> 0
            }
        }

        fun proximity(config: InterstitialEvent, search: InterstitialEvent) : Int {
            return fieldProximity(config.type, search.type) +
                    fieldProximity(config.name, search.name)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }

        other as InterstitialEvent

        if (type != other.type) {
            return false
        }
        if (name != other.name) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }
}
