/*
 * Builds the Spanish texts that describe what is inside a box or closure: which cable threads pass
 * to other cables, which threads feed or leave splitters, and a sheet for each cable and each
 * splitter. Every method reads an EDatos (cables, uniones, splitters, light levels) and returns
 * strings or sheet values without modifying it. rangos compresses thread numbers into runs,
 * hilosTxt adds singular or plural wording around it, and the sheet builders call both to fill
 * HojaCable and HojaSplitter.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Textos en español para lo que hay dentro de una caja o cierre. */
object TextosDentro {

    /** Agrupa los hilos consecutivos: "1, 3 y 4 y 8 al 12". */
    fun rangos(hs: List<Int>): String {
        // Duplicates are removed and values sorted so runs are read in ascending order, e.g.
        // [4,1,3,3] becomes [1,3,4].
        val s = hs.distinct().sorted()
        val grupos = mutableListOf<String>()
        var i = 0
        while (i < s.size) {
            var j = i
            // Advances j while the next value is exactly one more, so j ends on the last number of
            // the current run.
            while (j + 1 < s.size && s[j + 1] == s[j] + 1) j++
            grupos += when {
                // A run of one prints the number, a run of two joins with "y", and a longer run
                // uses "al"; [1,3,4,8,9,10,11,12] gives "1", "3 y 4", "8 al 12".
                j == i -> "${s[i]}"
                j == i + 1 -> "${s[i]} y ${s[j]}"
                else -> "${s[i]} al ${s[j]}"
            }
            i = j + 1
        }
        return when {
            // An empty list yields an empty string; with several groups only the last is joined
            // with " y ".
            grupos.size <= 1 -> grupos.firstOrNull().orEmpty()
            else -> grupos.dropLast(1).joinToString(", ") + " y " + grupos.last()
        }
    }

    /**
     * Singular wording is chosen only when exactly one distinct value exists, so [5,5] gives "el
     * hilo 5".
     */
    fun hilosTxt(hs: List<Int>): String =
        if (hs.distinct().size == 1) "el hilo ${hs[0]}" else "los hilos ${rangos(hs)}"

    /**
     * Only the first character is uppercased; an empty string is returned unchanged.
     */
    private fun cap(s: String) =
        if (s.isNotEmpty()) s[0].uppercase() + s.substring(1) else s

    private fun sigueTxt(hs: List<Int>): String =
        if (hs.distinct().size == 1) "sigue" else "siguen"

    /** "al cable hacia B4" o, sin otro, "a un cable con la punta libre". */
    private fun aCable(c: EDCable?): String =
        if (c?.otro != null) "al cable hacia ${c.otro}" else "a un cable con la punta libre"

    /**
     * Singular text only for exactly 1, e.g. uno(12, "hilo", "hilos") gives "12 hilos".
     */
    private fun uno(n: Int, sing: String, plur: String) = if (n == 1) "1 $sing" else "$n $plur"

    /**
     * Callers strip the leading "el " so the phrase can follow "del".
     */
    private fun refCable(c: EDCable?): String =
        if (c?.otro != null) "el cable hacia ${c.otro}" else "un cable con la punta libre"

    /** Aviso para una caja o cierre sin splitter, con los hilos que siguen de un cable a otro. */
    fun avisoSinSplitter(d: EDatos, uniones: List<EDUnion>): String {
        val que = if (d.esCierre) "Este cierre" else "Esta caja"
        var base = "$que no tiene splitter."
        // The no-cables check runs before the no-unions check, so a box without cables gets that
        // message even if unions exist.
        if (d.cables.isEmpty()) return "$que no tiene cables registrados todavía."
        if (uniones.isEmpty()) return "$base Sus cables no tienen uniones aquí."
        val cablePorId = d.cables.associateBy { it.id }
        // Hilos agrupados por (cable de más hilos, cable de menos hilos).
        val agrup = linkedMapOf<Pair<Int, Int>, MutableList<Int>>()
        for (u in uniones) {
            // Unions whose cable, destination cable or destination cable id is missing are
            // skipped.
            val a = cablePorId[u.cable] ?: continue
            val bId = u.destCable ?: continue
            val b = cablePorId[bId] ?: continue
            val (mayor, menor, inc) =
                if (a.hilos > b.hilos || (a.hilos == b.hilos && a.id < b.id))
                    Triple(a, b, u.hilo)
                else
                    Triple(b, a, u.destHilo ?: continue)
            val clave = mayor.id to menor.id
            // The linked map keeps cable pairs in first-seen order, which fixes the order of the
            // sentence parts.
            if (clave !in agrup) agrup[clave] = mutableListOf()
            agrup.getValue(clave) += inc
        }
        val partes = agrup.entries.mapIndexed { idx, (clave, hs) ->
            val mEn = cablePorId[clave.second]?.otro ?: "el otro cable"
            // Only the first part carries the verb "sigue"/"siguen"; later parts rely on it. The
            // destination named is the smaller cable's otro, or "el otro cable".
            if (idx == 0) "${hilosTxt(hs)} ${sigueTxt(hs)} a $mEn"
            else "${hilosTxt(hs)} a $mEn"
        }
        val lista = when {
            partes.size <= 1 -> partes.firstOrNull().orEmpty()
            else -> partes.dropLast(1).joinToString(", ") + " y " + partes.last()
        }
        return "$base Aquí $lista."
    }

    fun hojaCable(d: EDatos, id: Int): HojaCable? {
        // Returns null when no cable has this id.
        val c = d.cables.find { it.id == id } ?: return null
        val cablePorId = d.cables.associateBy { it.id }
        val linea1 = buildString {
            // The first line shows the far end or "Punta libre", plus the metres when known.
            append(if (c.otro != null) "Va a ${c.otro}" else "Punta libre")
            c.metros?.let { append(" · $it m") }
        }
        val renglones = mutableListOf<String>()
        // A direction line is added only when rumboLargo recognises the rumbo.
        rumboLargo(c.rumbo)?.let { renglones += "Sale de esta caja $it." }

        // Hilos que pasan a otro cable, agrupados por el otro cable
        val usados = hashSetOf<Int>()
        val porDestino = linkedMapOf<Int, MutableList<Int>>()
        for (u in d.uniones) {
            val destCable = u.destCable ?: continue
            val destHilo = u.destHilo ?: continue
            // A union counts whether this cable is its source (its hilo is used) or its
            // destination (destHilo is used), grouped under the other cable's id; unions lacking
            // destCable or destHilo are ignored.
            if (u.cable == id) {
                porDestino.getOrPut(destCable) { mutableListOf() } += u.hilo
                usados += u.hilo
            } else if (destCable == id) {
                porDestino.getOrPut(u.cable) { mutableListOf() } += destHilo
                usados += destHilo
            }
        }
        for ((destId, hs) in porDestino) {
            val otro = cablePorId[destId]
            renglones += cap("${hilosTxt(hs)} ${sigueTxt(hs)} de paso ${aCable(otro)}.")
        }

        // Hilos que entran a un splitter o vienen de sus salidas
        val entradas = mutableListOf<Pair<Int, Int>>()
        val porSplitter = hashMapOf<Int, MutableList<Int>>()
        for (u in d.uniones) {
            // This second pass only looks at unions that start on this cable and go to a splitter;
            // a null destSalida means the thread feeds the splitter input, otherwise it comes from
            // an output.
            if (u.cable != id) continue
            val sId = u.destSplitter ?: continue
            usados += u.hilo
            if (u.destSalida == null) entradas += u.hilo to sId
            else porSplitter.getOrPut(sId) { mutableListOf() } += u.hilo
        }
        for ((h, sId) in entradas) {
            val sp = d.splitters.find { it.id == sId }
            // Each splitter input gets its own singular line; an unknown splitter shows "1:?".
            renglones += cap("${hilosTxt(listOf(h))} entra al splitter 1:${sp?.salidas ?: "?"}.")
        }
        for ((sId, hs) in porSplitter) {
            val sp = d.splitters.find { it.id == sId }
            // The plural "n" depends on the list size, not on distinct values.
            renglones += cap("${hilosTxt(hs)} viene${if (hs.size > 1) "n" else ""} de las salidas del splitter 1:${sp?.salidas ?: "?"}.")
        }

        val sinUsar = (1..c.hilos).filter { it !in usados }
        renglones += when {
            sinUsar.isEmpty() -> "Todos los hilos están en uso en esta caja."
            usados.isEmpty() -> "Ningún hilo tiene unión en esta caja."
            else -> cap("${hilosTxt(sinUsar)} sin usar.")
        }

        // The title uses uno, e.g. "Cable de 1 hilo" or "Cable de 24 hilos".
        return HojaCable("Cable de ${uno(c.hilos, "hilo", "hilos")}", c.proyecto, linea1, renglones)
    }

    fun hojaSplitter(d: EDatos, id: Int): HojaSplitter? {
        // Returns null when no splitter has this id.
        val sp = d.splitters.find { it.id == id } ?: return null
        val n = sp.salidas
        val cablePorId = d.cables.associateBy { it.id }
        val hijos = d.splitters.filter { it.padre == sp.id }
        val uniones = d.uniones.filter { it.destSplitter == sp.id && it.destSalida != null }
        // An output counts as occupied if it is marked in sp.ocupadas, holds a cable thread or
        // feeds a child splitter; the free count at the end is n minus this.
        val ocupadas = (1..n).count { o -> o in sp.ocupadas || uniones.any { it.destSalida == o } || hijos.any { it.padreSalida == o } }
        val filas = mutableListOf<FilaHoja>()

        // Entrada
        val uPrimario = d.uniones.find { it.destSplitter == sp.id && it.destSalida == null }
        val padreSp = d.splitters.find { it.id == sp.padre }
        filas += when {
            uPrimario != null -> {
                val c = cablePorId[uPrimario.cable]
                FilaHoja(null, "Entrada", "Hilo ${uPrimario.hilo} (${Dim.nombreHilo(uPrimario.hilo)}) del ${refCable(c).removePrefix("el ")}")
            }
            padreSp != null -> {
                val sal = sp.padreSalida ?: "?"
                FilaHoja(null, "Entrada", "De la salida $sal del splitter 1:${padreSp.salidas} de esta misma caja")
            }
            else -> FilaHoja(null, "Entrada", "No hay una entrada registrada")
        }

        // Destino de una salida: H = splitter hijo, C = hilo de cable, O = ocupada, L = libre
        class Dest(val tipo: Char, val clave: Int, val hilo: Int)

        // Salidas 1:N
        fun destino(o: Int): Dest {
            /**
             * Priority per output is child splitter, then cable thread, then marked occupied, then
             * free.
             */
            hijos.find { it.padreSalida == o }?.let { return Dest('H', it.id, 0) }
            uniones.find { it.destSalida == o }?.let { return Dest('C', it.cable, it.hilo) }
            return Dest(if (o in sp.ocupadas) 'O' else 'L', 0, 0)
        }

        // Adjacent outputs merge into one row when they share a type; cable rows also need the
        // same cable and thread numbers rising by one, child rows never merge. Outputs 1–3 to
        // threads 5, 6, 7 of one cable give "Salidas 1 a 3" and "A los hilos 5 al 7".
        var o = 1
        while (o <= n) {
            val dest = destino(o)
            val consecutivos = mutableListOf(dest.hilo)
            var fin = o
            while (fin + 1 <= n) {
                val sig = destino(fin + 1)
                if (sig.tipo != dest.tipo) break
                if (dest.tipo == 'C') {
                    if (sig.clave != dest.clave || sig.hilo != consecutivos.last() + 1) break
                    consecutivos += sig.hilo
                } else if (dest.tipo == 'H') break
                fin++
            }
            val numeros = when {
                fin == o -> "Salida $o"
                fin == o + 1 -> "Salidas $o y $fin"
                else -> "Salidas $o a $fin"
            }
            val txt = when (dest.tipo) {
                'H' -> {
                    val hijo = d.splitters.find { it.id == dest.clave }
                    "Al splitter 1:${hijo?.salidas ?: "?"} de esta misma caja"
                }
                'C' -> {
                    val hilosTxt = if (consecutivos.size == 1) "Al hilo ${consecutivos[0]}" else "A los hilos ${rangos(consecutivos)}"
                    "$hilosTxt del ${refCable(cablePorId[dest.clave]).removePrefix("el ")}"
                }
                'O' -> "Ocupada"
                else -> "Libre"
            }
            // The first field is true for every row that is not free.
            filas += FilaHoja(dest.tipo != 'L', numeros, txt)
            o = fin + 1
        }

        // La luz de entrada se muestra si la entrada es un cable o no cuelga de otro splitter;
        // la de salida, si ningún splitter cuelga de este
        val esPON = uPrimario != null || sp.padre == null
        val soyFinal = hijos.isEmpty()

        // The input and output phrases are joined into one sentence; if neither applies the result
        // is null.
        val potencia = buildString {
            if (esPON && d.luzEntra != null) {
                append("Entra con ${Acomodo.fmtLuz(d.luzEntra.toDouble())}")
            }
            if (soyFinal && d.luzSale != null) {
                if (isNotEmpty()) append(" y sale")
                else append("Sale")
                append(" con ${Acomodo.fmtLuz(d.luzSale.toDouble())} en cada salida")
            }
            if (isNotEmpty()) append(".")
        }.takeIf { it.isNotEmpty() }

        // Aviso de servicios
        val servicios = sp.servicios?.takeIf { it > 0 }?.let {
            if (it == 1) "1 servicio cuelga de este splitter." else "$it servicios cuelgan de este splitter."
        }

        // A parent splitter takes precedence over having children when choosing the level text.
        val tipoTxt = when {
            sp.padre != null -> "Segundo nivel · alimentado por otro splitter"
            hijos.isNotEmpty() -> "Primer nivel · reparte a otro splitter"
            else -> "Primer nivel"
        }
        return HojaSplitter("Splitter 1:$n", tipoTxt, n - ocupadas, filas, potencia, servicios)
    }

    /**
     * Only these four names give a phrase; any other value, including null, returns null so the
     * line is omitted.
     */
    private fun rumboLargo(r: String?): String? = when (r) {
        "oriente", "sur", "norte", "poniente" -> "hacia el $r"
        else -> null
    }
}
