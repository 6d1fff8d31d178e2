/*
 * Click handler passing the network's SSID to the callback, or an empty string when the SSID is
 * null.
 */
package com.vellanix.apptecs.ui.antena

private class FabricaSsidClick(
    private val onSsid: (String) -> Unit,
    private val r: AntenaViewModel.RedUi
) : () -> Unit {
    override fun invoke() {
        onSsid.invoke(r.red.ssid ?: "")
    }
}
