/*
 * Builds the URLs of the operations web pages. Each public function picks a module's URL matcher
 * under the configured family, which is an empty name when there is no configuration or family. It
 * then hands page a path and query values. page appends those values, then any params keys, then
 * the current locale as lang. The ticket functions share ticketPage, which adds the game id, SSO
 * token and a repayment flag.
 */
package com.garbelix.operations.utils

import android.content.Context
import android.net.Uri
import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher
import org.json.JSONObject

/**
 * The operations pages' URLs: each module's host comes from its matcher under the game's family,
 * and every page is told the game, the player's token or id, and the language.
 */
private fun provider(): OPSURLMatcherProvider =
    OPSURLMatcherProvider(ModulesManager.configuration()?.family?.name ?: "")

private fun page(matcher: IURLMatcher, path: String, query: Map<String, String?>, params: JSONObject?): String {
    val builder = Uri.parse(matcher.URL() + path).buildUpon()
    for ((key, value) in query) {
        // A null value is still sent as an empty parameter, so the page always receives every key.
        builder.appendQueryParameter(key, value ?: "")
    }
    // optString turns non-string JSON values into text; a key already added is appended again
    // rather than replaced.
    params?.keys()?.forEach { builder.appendQueryParameter(it, params.optString(it)) }
    // Appended after params, so a params key named lang gives the URL two lang values.
    builder.appendQueryParameter("lang", I18NHelper.getCurrentI18NItem().locale)
    return builder.build().toString()
}

/**
 * repaymentEnable is sent as 1 or 0; extra entries are merged last and win over a common key of
 * the same name.
 */
private fun ticketPage(path: String, gameId: String?, ssoToken: String?, repaymentEnable: Boolean,
                       params: JSONObject?, extra: Map<String, String?> = emptyMap()): String =
    page(TSHURLMatcher(provider()), path,
        mapOf("game_id" to gameId, "sso_token" to ssoToken, "repayment_enable" to if (repaymentEnable) "1" else "0") + extra,
        params)

/**
 * Live chat identifies the player by user id rather than by SSO token.
 */
fun livechat(context: Context, gameId: String?, userId: String?): String =
    page(LiveChatURLMatcher(provider()), "/", mapOf("game_id" to gameId, "user_id" to userId), null)

fun tshWebTicket(context: Context, gameId: String?, ssoToken: String?, repaymentEnable: Boolean, params: JSONObject?): String =
    ticketPage("/tickets", gameId, ssoToken, repaymentEnable, params)

fun tsxhWebList(context: Context, gameId: String?, ssoToken: String?, repaymentEnable: Boolean, params: JSONObject?): String =
    ticketPage("/list", gameId, ssoToken, repaymentEnable, params)

fun tsxhTicketDetail(context: Context, gameId: String?, ssoToken: String?, repaymentEnable: Boolean,
                     ticketId: String?, params: JSONObject?): String =
    ticketPage("/detail", gameId, ssoToken, repaymentEnable, params, mapOf("ticket_id" to ticketId))

fun tsxhWebRepayment(context: Context, gameId: String?, ssoToken: String?, repaymentEnable: Boolean, params: JSONObject?): String =
    ticketPage("/repayment", gameId, ssoToken, repaymentEnable, params)

fun prime(gameId: String?, ssoToken: String?): String =
    page(PrimeMembershipURLMatcher(provider()), "/", mapOf("game_id" to gameId, "sso_token" to ssoToken), null)

/**
 * The community page receives its token under the name token, not sso_token.
 */
fun community(gameId: String?, token: String?): String =
    page(GameCommunityURLMatcher(provider()), "/", mapOf("game_id" to gameId, "token" to token), null)
