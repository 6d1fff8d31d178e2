/*
 * Adapts apuntar8888 into a (String) -> Unit callback, passing the string straight through.
 */
package com.vellanix.apptecs.ui.antena

internal class ApuntarAction(

        private val receiver: AntenaViewModel,

        ) : (String) -> Unit {

    override fun invoke(pw: String) = receiver.apuntar8888(pw)

}
