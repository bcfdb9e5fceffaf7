/*
 * Turns a family name string into an SDKConstant.Family, so URL matchers can get their family
 * through the URLMatcherProvider interface.
 */
package com.garbelix.operations.utils

import com.garbelix.operations.migrate.SDKConstant
import com.garbelix.operations.migrate.utils.modules.matcher.URLMatcherProvider

class OPSURLMatcherProvider (val family: String): URLMatcherProvider {
    override fun getFamily(): SDKConstant.Family {
        // Only exact upper-case strings match. Any other value, such as "global" or "SKYRISE"
        // itself, falls to SKYRISE. For example, "LEGENDGAMES" becomes LEGEND_GAMES.
        return when (family) {
            "GLOBAL" -> SDKConstant.Family.GLOBAL
            "SKY_UNION" -> SDKConstant.Family.SKY_UNION
            "GAMES_HUB" -> SDKConstant.Family.GAMES_HUB
            "LEGENDGAMES" -> SDKConstant.Family.LEGEND_GAMES
            "XINHANGAME" -> SDKConstant.Family.XINHAN_GAME
            else -> SDKConstant.Family.SKYRISE
        }
    }
}
