/*
 * Labels a network by putting j in front of r.red.mac, so a mac of X becomes jX.
 */
package com.vellanix.apptecs.ui.antena

object RedMacLabel : (AntenaViewModel.RedUi) -> String {
    override fun invoke(r: AntenaViewModel.RedUi): String {
        return "j" + r.red.mac
    }
}
