package com.vellanix.apptecs.ui.mapared

/**
 * Coloca los nombres de las marcas sin encimarse, ni entre sí, ni sobre las
 * marcas, ni sobre los rectángulos fijos.
 *
 * Si no hay lugar libre para un nombre, esa marca queda sin él. Lo que no
 * tiene su texto se puede buscar al tocarlo (ver [nombreEn]).
 */
internal class AcomodoRotulos {

    /**
     * Parallel arrays indexed by mark. crecer doubles all of them together so one index always
     * points at the same mark in each.
     */
    private var cx = FloatArray(128); private var cy = FloatArray(128)
    private var radio = FloatArray(128); private var ancho = FloatArray(128)
    private var izq = FloatArray(128); private var arr = FloatArray(128)
    private var puesto = BooleanArray(128)
    private var count = 0
    private var alto = 0f

    /** Rectángulos que los nombres no pueden pisar. */
    private var fijos = FloatArray(64) // quads l,t,r,b
    private var nFijos = 0

    val n: Int get() = count
    val altoNombre: Float get() = alto

    /** Registra una marca y el ancho de su nombre (0 = sin nombre). Devuelve su índice. */
    fun marca(x: Float, y: Float, r: Float, anchoNombre: Float): Int {
        if (count == cx.size) crecer()
        cx[count] = x; cy[count] = y; radio[count] = r; ancho[count] = anchoNombre
        puesto[count] = false
        return count++
    }

    /** Un rectángulo que los nombres deben rodear. */
    fun fijo(l: Float, t: Float, r: Float, b: Float) {
        if (nFijos * 4 == fijos.size) fijos = fijos.copyOf(fijos.size * 2)
        val i = nFijos * 4; fijos[i] = l; fijos[i + 1] = t; fijos[i + 2] = r; fijos[i + 3] = b
        nFijos++
    }

    /**
     * Only resets the counters. Old array contents stay, but nothing reads past count, and marca
     * resets puesto for each new entry.
     */
    fun empezar() { count = 0; nFijos = 0; alto = 0f }

    /**
     * Reparte los nombres. [hueco] = aire entre rótulo y marca;
     * [aire] = separación mínima entre rótulos; [aireMarca] = cuánto se deja
     * libre alrededor de cada marca.
     */
    fun acomodar(altoNombre: Float, hueco: Float, aire: Float, aireMarca: Float) {
        alto = altoNombre
        for (i in 0 until count) {
            puesto[i] = false
            // A width of zero or less means no label, so the mark stays unplaced.
            val w = ancho[i]; if (w <= 0f) continue
            val x = cx[i]; val y = cy[i]; val r = radio[i]
            // The eight positions are tried in this order and the first free one wins. A label
            // goes below first, then above, right, left, and last in the corners, shifted 0.4·r
            // sideways.
            for (opt in 0 until 8) {
                val ix: Float; val iy: Float
                when (opt) {
                    // Y grows downward. With x=100, w=40, r=10, hueco=4, y=50, the label box
                    // starts at left 80, top 64.
                    0 -> { ix = x - w / 2f;           iy = y + r + hueco }            // abajo
                    1 -> { ix = x - w / 2f;           iy = y - r - hueco - altoNombre } // arriba
                    2 -> { ix = x + r + hueco;        iy = y - altoNombre / 2f }      // derecha
                    3 -> { ix = x - r - hueco - w;    iy = y - altoNombre / 2f }      // izquierda
                    4 -> { ix = x + r * 0.4f;         iy = y + r + hueco }            // abajo-der.
                    5 -> { ix = x - r * 0.4f - w;     iy = y + r + hueco }            // abajo-izq.
                    6 -> { ix = x + r * 0.4f;         iy = y - r - hueco - altoNombre }
                    else -> { ix = x - r * 0.4f - w;  iy = y - r - hueco - altoNombre }
                }
                if (libre(i, ix, iy, ix + w, iy + altoNombre, aire, aireMarca)) {
                    izq[i] = ix; arr[i] = iy; puesto[i] = true; break
                }
            }
        }
    }

    private fun libre(self: Int, l: Float, t: Float, r: Float, b: Float, aire: Float, aireMarca: Float): Boolean {
        // No pisar ninguna marca, tenga o no su nombre ya puesto.
        for (k in 0 until count) if (k != self) {
            val rr = radio[k] + aireMarca
            if (cx[k] + rr > l && cx[k] - rr < r && cy[k] + rr > t && cy[k] - rr < b) return false
        }
        val ll = l - aire; val tt = t - aire; val rr2 = r + aire; val bb = b + aire
        var i = 0
        // Only lower indices have been placed in this pass, so earlier marks take precedence over
        // later ones.
        while (i < self) { if (puesto[i] && izq[i] < rr2 && izq[i] + ancho[i] > ll && arr[i] < bb && arr[i] + alto > tt) return false; i++ }
        i = 0
        while (i < nFijos * 4) { if (fijos[i + 2] > ll && fijos[i] < rr2 && fijos[i + 3] > tt && fijos[i + 1] < bb) return false; i += 4 }
        return true
    }

    /**
     * Out-of-range indices give false here, while the accessors below do not check.
     */
    fun tieneNombre(i: Int) = i in 0 until count && puesto[i]
    fun izquierda(i: Int) = izq[i]
    fun arriba(i: Int) = arr[i]
    fun anchoDe(i: Int) = ancho[i]

    /** Toque sobre un nombre ya pintado → índice de la marca que lo lleva. */
    fun nombreEn(x: Float, y: Float, holgura: Float): Int {
        for (i in 0 until count) {
            if (!puesto[i]) continue
            // Returns the lowest-index placed label under the touch. holgura widens its box on
            // every side.
            if (x >= izq[i] - holgura && x <= izq[i] + ancho[i] + holgura &&
                y >= arr[i] - holgura && y <= arr[i] + alto + holgura) return i
        }
        return -1
    }

    private fun crecer() {
        val n = cx.size * 2
        cx = cx.copyOf(n); cy = cy.copyOf(n); radio = radio.copyOf(n); ancho = ancho.copyOf(n)
        izq = izq.copyOf(n); arr = arr.copyOf(n); puesto = puesto.copyOf(n)
    }
}
