/*
 * Splits a matched user-agent token at its first slash into a lowercased name and a lowercased
 * remainder, used as a report key and value.
 */
package com.evrovia.allpointsrewards.view

import kotlin.text.MatchResult

/**
 A function that receives a match for host + path and creates
 a tuple of host and path.
 */
internal object HostPathSplitter : (MatchResult) -> Pair<String, String> {
  override fun invoke(match: MatchResult): Pair<String, String> {
    val value = match.value

    // A match without '/' gives -1 here, and substring then throws.
    val delimiterIndex = value.indexOfFirst { it == '/' }

    val host = value.substring(startIndex = 0, endIndex = delimiterIndex).toLowerCase()
    val path = value.substring(startIndex = delimiterIndex + 1,
        endIndex = match.value.length).toLowerCase()

    return host to path
  }
}
