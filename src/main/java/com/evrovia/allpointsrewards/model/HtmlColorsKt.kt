/*
 * One regex pass rewrites every hex colour; an eight-digit value such as #11223344 fails the word
 * boundary and stays unchanged.
 */
package com.evrovia.allpointsrewards.model

/**
 * Rewrites HTML hex colours (#RRGGBB or #RGB) as rgb(r,g,b), so HTML loaded into a WebView as data
 * holds no '#', which would otherwise cut the page off there. Character references such as
 * &#039; are left alone.
 */
fun String.convertHtmlHexColorToRgb(): String =
    Regex("(?<!&)#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})\\b").replace(this) { match ->
        val hex = match.groupValues[1].let { if (it.length == 3) it.map { c -> "$c$c" }.joinToString("") else it }
        // For example, #1a2 doubles to 11aa22, which gives 17, 170, 34 and rgb(17,170,34).
        val rgb = hex.chunked(2).map { it.toInt(16) }
        "rgb(${rgb[0]},${rgb[1]},${rgb[2]})"
    }
