/*
 * Represents a major.minor.patch version with nonnegative parts, ordered by major, then minor,
 * then patch.
 */
package com.tencent.workbuddy.opensdk

data class AppVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
) : Comparable<AppVersion> {
    init {
        require(major >= 0 && minor >= 0 && patch >= 0) { "Version components must be nonnegative" }
    }

    override fun compareTo(other: AppVersion): Int =
        compareValuesBy(this, other, AppVersion::major, AppVersion::minor, AppVersion::patch)

    companion object {
        // Accepts only three dot-separated digit runs such as "2.10.0"; null, any other shape, or
        // a part too large for Int yields null.
        fun parse(value: String?): AppVersion? {
            if (value == null || !value.matches(Regex("[0-9]+\\.[0-9]+\\.[0-9]+"))) return null
            val parts = value.split('.').map { it.toIntOrNull() ?: return null }
            return AppVersion(parts[0], parts[1], parts[2])
        }
    }
}
