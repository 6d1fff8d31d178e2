/*
 * Orders RedUi items by score from highest to lowest, by swapping the arguments passed to
 * compareValues.
 */
package com.vellanix.apptecs.ui.antena

/** Comparador por score descendente. */
class RedUiScoreComparator : Comparator<AntenaViewModel.RedUi> {
    override fun compare(a: AntenaViewModel.RedUi, b: AntenaViewModel.RedUi): Int =
        compareValues(b.score, a.score)
}
