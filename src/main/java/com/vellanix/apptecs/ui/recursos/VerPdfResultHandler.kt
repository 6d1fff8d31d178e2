package com.vellanix.apptecs.ui.recursos

import android.content.Context
import java.io.File

/**
 * Callback de [Result] para ver PDF: abre el archivo si se obtuvo o avisa del error.
 */
internal class VerPdfResultHandler(private val ctx: Context) : (Result<File>) -> Unit {

    /**
     * Only one branch runs: a Result holds either the file or an error.
     */
    override fun invoke(result: Result<File>) {
        result.onSuccess { file -> abrirPdf(ctx, file) }
        result.onFailure { error -> avisarSinPdf(ctx, error) }
    }
}
