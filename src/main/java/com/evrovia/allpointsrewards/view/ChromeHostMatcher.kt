/*
 * Filter predicate that keeps only user-agent pairs whose lowercased name is exactly chrome.
 */
package com.evrovia.allpointsrewards.view

/**
 Used to identify a host+path tuple is meant for the Chrome browser.
 */
internal object ChromeHostMatcher : (Pair<String, String>) -> Boolean {
  override fun invoke(tuple: Pair<String, String>): Boolean {
    return tuple.first == "chrome"
  }
}
