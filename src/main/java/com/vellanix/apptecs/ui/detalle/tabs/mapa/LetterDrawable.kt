package com.vellanix.apptecs.ui.detalle.tabs.mapa

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

internal fun letterDrawable(letter: String, bg: Int, sizeDp: Int, ctx: Context, density: Float): Drawable {
    val px = (sizeDp * density).toInt()
    val bmp = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
    }
    // Borde blanco
    canvas.drawCircle(px / 2f, px / 2f, px / 2f, paint)
    // Fondo
    paint.color = bg
    // The radius is reduced by 2 dp, leaving a 2 dp white ring from the first circle.
    canvas.drawCircle(px / 2f, px / 2f, px / 2f - 2 * density, paint)
    // Letra
    paint.color = Color.WHITE
    paint.textSize = px * 0.55f
    paint.textAlign = Paint.Align.CENTER
    paint.isFakeBoldText = true
    // ascent is negative, so this places the baseline where the glyphs sit vertically centred on
    // the circle.
    val yPos = px / 2f - (paint.descent() + paint.ascent()) / 2f
    canvas.drawText(letter, px / 2f, yPos, paint)
    return BitmapDrawable(ctx.resources, bmp).apply { setBounds(0, 0, px, px) }
}
