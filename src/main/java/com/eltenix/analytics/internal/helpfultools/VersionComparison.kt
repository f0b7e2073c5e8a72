package com.eltenix.analytics.internal.helpfultools

import kotlin.math.abs

/**
Compares two version strings: for each pair of differing segments the digits are compared as numbers,
then the remaining characters. Returns null when a segment contains no digits.
 **/
class VersionComparison {
    class VersionComparator {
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


        fun compareSegments(version1: List<String>, version2: List<String>): Int? {
            version1.zip(version2).forEach { (firstSegment, secondSegment) ->
                if (firstSegment != secondSegment) {
                    val result1 = this.splitVersion(firstSegment)
                    val result2 = this.splitVersion(secondSegment)

                    if (result1 == null || result2 == null) return null

                    if (result1.first != result2.first) {
                        return result1.first.toBigInteger().compareTo(result2.first.toBigInteger())
                    }

                    if (result1.second != result2.second) {
                        if (result1.second.isEmpty()) return -1
                        if (result2.second.isEmpty()) return 1

                        var s = result1.second.lowercase()
                        var s2 = result2.second.lowercase()

                        val length = s.length - s2.length

                        var add = ""
                        for (i in 0..abs(length) - 1) add += "0"

                        if (length != 0) {
                            if (length > 0) s2 += add else s += add
                        }
                        val lettersPair = s to s2

                        lettersPair.first.zip(lettersPair.second)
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
            val list1 = first.split('.').toMutableList()
            val list2 = second.split('.').toMutableList()

            val difference = list1.size - list2.size
            when (difference) {
                0 -> return compareSegments(list1, list2)
                else -> {
                    val add: MutableList<String> = mutableListOf()
                    for (i in 0..abs(difference) - 1) add.add("0")

                    if (difference > 0) list2.addAll(add)
                    else list1.addAll(add)

                    return compareSegments(list1, list2)
                }
            }
        }
    }

    companion object {
        val comparator = VersionComparator()
    }
}
