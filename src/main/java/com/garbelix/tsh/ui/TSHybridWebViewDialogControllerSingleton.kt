/*
 * Opens the hybrid dialog with a single call and closes it through an event. showPanel builds a
 * TSHDialogConfig from its arguments and then applies the config, sets the host activity and shows
 * the dialog, in that order. closePanel holds no reference to any dialog; it posts a close event
 * with the "TSH" tag through EventHub.
 */
package com.garbelix.tsh.ui

import android.app.Activity
import com.garbelix.operations.utils.EventHub
import com.garbelix.tsh.bean.TSHType

object TSHybridWebViewDialogControllerSingleton {
    fun showPanel(
        hostActivity: Activity,
        type: TSHType,
        backBrnBackground: Int?,
        exitBtnBackground: Int?,
        headerBackgroundColor: String?,
        ticketId: String? = null,
        paramsStr: String?,
        payload: Map<String, String>? = null
    ): TSHybridWebViewDialogController {
        // Each call makes a new dialog controller; nothing is cached here.
        val dialogController = TSHybridWebViewDialogController(hostActivity)

        val config = TSHybridWebViewDialogController.Companion.TSHDialogConfig().apply {
            this.type = type
            backBtnBackground = backBrnBackground
            this.exitBtnBackground = exitBtnBackground
            this.headerBackgroundColor = headerBackgroundColor
            this.ticketId = ticketId
            this.paramsStr = paramsStr
            this.payload = payload
        }

        // The config goes in before show, because loading reads the type, params and payload that
        // setConfig sets.
        dialogController.setConfig(config)
        dialogController.setHostActivity(hostActivity)
        dialogController.show()
        return dialogController
    }
    fun closePanel() {
        // Closing depends on whatever listens for this event and tag, not on the controller that
        // showPanel returned.
        EventHub.postEvent("ACTION_PANEL_CLOSE", "TSH")
    }
}
