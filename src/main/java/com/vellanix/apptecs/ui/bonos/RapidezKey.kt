package com.vellanix.apptecs.ui.bonos

import com.vellanix.apptecs.data.api.dto.RapidezBonoDto

/** Prefijo r/g para no chocar id de rapidez con id de garantía. */
private object RapidezKey : (RapidezBonoDto) -> String {
    /**
     * Id 7 becomes "r7", so it never matches garantía "g7".
     */
    override fun invoke(it: RapidezBonoDto): String = "r${it.id}"
}
