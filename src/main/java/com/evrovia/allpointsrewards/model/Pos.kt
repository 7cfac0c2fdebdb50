/*
 * Maps integer codes to constants; byType returns null when no constant matches.
 */
package com.evrovia.allpointsrewards.model

enum class Pos constructor(val value: Int) {
    RLM(5),
    MRD(6),
    COMMANDER(2);
    companion object {
        fun byType(tipo: Int) = Pos.values().firstOrNull { it.value == tipo }
    }
}
