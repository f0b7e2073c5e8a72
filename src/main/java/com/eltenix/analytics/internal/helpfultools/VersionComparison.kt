/*
 * Orders dotted version strings. compare pads the shorter one with "0" segments, compareSegments
 * walks the segment pairs and stops at the first pair that decides the order, and splitVersion
 * splits each segment into its digits and its other characters. VersionComparator has no fields,
 * so the one comparator in the companion can serve every caller.
 */
package com.eltenix.analytics.internal.helpfultools

import kotlin.math.abs

/**
Compares two version strings: for each pair of differing segments the digits are compared as numbers,
then the remaining characters. Returns null when a segment contains no digits.
 **/
class VersionComparison {
    class VersionComparator {
        /**
         * Digits and non-digits are gathered separately wherever they appear, so "12rc3" yields
         * ("123", "rc") and "rc12" yields ("12", "rc"); a segment with no digit at all gives null.
         */
        fun splitVersion(version: String): Pair<String, String>? {
            var versionNumber = ""
            var symbols = ""

            version.forEach {
                if (it.isDigit()) {
                    versionNumber += it
                } else {
                    symbols += it
                }
            }
            if (versionNumber.isEmpty()) return null

            return versionNumber to symbols
        }


        /**
         * The lists are zipped pairwise, so compare pads them to equal length first. Equal pairs
         * are skipped, and the first pair that differs numerically or by letters returns at once;
         * for example "2" against "10" compares 2 with 10 as BigIntegers and returns -1.
         */
        fun compareSegments(firstSegments: List<String>, secondSegments: List<String>): Int? {
            firstSegments.zip(secondSegments).forEach { (firstSegment, secondSegment) ->
                if (firstSegment != secondSegment) {
                    val firstParts = this.splitVersion(firstSegment)
                    val secondParts = this.splitVersion(secondSegment)

                    if (firstParts == null || secondParts == null) return null

                    if (firstParts.first != secondParts.first) {
                        return firstParts.first.toBigInteger().compareTo(secondParts.first.toBigInteger())
                    }

                    if (firstParts.second != secondParts.second) {
                        // A segment without letters ranks lower, so "1" against "1a" gives -1.
                        if (firstParts.second.isEmpty()) return -1
                        if (secondParts.second.isEmpty()) return 1

                        var firstLetters = firstParts.second.lowercase()
                        var secondLetters = secondParts.second.lowercase()

                        // The shorter letter string is padded with '0' characters, which sort
                        // below letters, so "a" against "ab" becomes "a0" against "ab" and returns
                        // a negative value.
                        val lengthDifference = firstLetters.length - secondLetters.length

                        var padding = ""
                        for (i in 0..abs(lengthDifference) - 1) padding += "0"

                        if (lengthDifference != 0) {
                            if (lengthDifference > 0) secondLetters += padding else firstLetters += padding
                        }
                        // Letters that are equal apart from case fall through to the next segment
                        // pair.
                        firstLetters.zip(secondLetters)
                            .forEach {
                                if (it.first != it.second)
                                    return it.first.compareTo(it.second)
                            }
                    }
                }
            }
            return 0
        }

        fun compare(first: String, second: String): Int? {
            if (first == second) return 0
            val firstSegments = first.split('.').toMutableList()
            val secondSegments = second.split('.').toMutableList()

            val difference = firstSegments.size - secondSegments.size
            when (difference) {
                0 -> return compareSegments(firstSegments, secondSegments)
                else -> {
                    val padding: MutableList<String> = mutableListOf()
                    for (i in 0..abs(difference) - 1) padding.add("0")

                    if (difference > 0) secondSegments.addAll(padding)
                    else firstSegments.addAll(padding)

                    return compareSegments(firstSegments, secondSegments)
                }
            }
        }
    }

    companion object {
        val comparator = VersionComparator()
    }
}
