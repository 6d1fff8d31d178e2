/*
 * Wraps RouterCard as a lazy-list item, giving it the screen state, a router-check callback and a
 * string callback that forwards to apuntar8888.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.ui.antena.AntenaViewModel.Ui

internal class RouterItem(

        private val ui: Ui,

        private val vm: AntenaViewModel,

        ) {

    @Composable
    operator fun LazyItemScope.invoke() =
            RouterCard(ui, RevisarRouterAction(vm), ApuntarAction(vm))

}
