package com.velvolin.iptv.core

/**
 * Finds a lower-quality sibling of a channel: another stream with the same
 * trimmed EPG id and the same title once quality tags are stripped, that is
 * not tagged 4K/UHD/2160P but carries an FHD/HD/SD/1080P/720P tag.
 * FHD/1080P siblings are preferred over HD/720P, then anything else.
 */
object LiveCompatibility {
    /**
     * Matched case-insensitively on word boundaries, so "HD" is not found inside "FHD" or "HDTV".
     */
    private val uhd = Regex("(?i)\\b(?:4K|UHD|2160P)\\b")
    private val hd = Regex("(?i)\\b(?:FHD|HD|SD|1080P|720P)\\b")
    private val quality = Regex("(?i)\\b(?:4K|UHD|2160P|FHD|HD|SD|1080P|720P)\\b")

    /**
     * Drops any prefix up to the first '|' (the whole name is kept when there is none), removes
     * quality tags and folds spaces, slashes and parentheses. Example: "UK| BBC One (FHD)" gives
     * "bbc one".
     */
    private fun title(name: String) = quality
        .replace(name.substringAfter('|'), " ")
        .replace(Regex("[\\s/()]+"), " ")
        .trim()
        .lowercase()

    fun find(source: Catalog.Channel, channels: List<Catalog.Channel>): Catalog.Channel? {
        // A blank or missing EPG id, or a title that is nothing but tags, gives no sibling.
        val epg = source.epgId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val sourceTitle = title(source.name).takeIf { it.isNotEmpty() } ?: return null
        return channels.asSequence()
            .filter {
                // Excludes the source itself; a candidate's EPG id is trimmed the same way before
                // comparing.
                it.streamId != source.streamId &&
                    it.epgId?.trim() == epg &&
                    title(it.name) == sourceTitle &&
                    !uhd.containsMatchIn(it.name) &&
                    hd.containsMatchIn(it.name)
            }
            .sortedBy { fallback ->
                when {
                    // Rank 0 is best. sortedBy is stable, so equal ranks keep the list order.
                    Regex("(?i)\\b(?:FHD|1080P)\\b").containsMatchIn(fallback.name) -> 0
                    Regex("(?i)\\b(?:HD|720P)\\b").containsMatchIn(fallback.name) -> 1
                    else -> 2
                }
            }
            .firstOrNull()
    }
}
