/*
 * Builds the transport-layer card of the diagnostics tab from a DiagUiState. It shows a path MTU
 * summary, the MTU sweep and up to 25 traceroute hops. L4TransporteCard chooses the card tone by
 * comparing the measured MTU with ranges from DiagConfigStore.current. It passes each sweep
 * attempt to MtuAttemptRow and each hop to TraceHopRow. The row composables read only their
 * argument and the shared config thresholds, and keep no state of their own.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.diag.DiagConfigStore
import com.vellanix.apptecs.data.diag.MtuAttempt
import com.vellanix.apptecs.data.diag.MtuStatus
import com.vellanix.apptecs.data.diag.TracerouteHop
import com.vellanix.apptecs.data.diag.ipEnRedVellanix
import com.vellanix.apptecs.data.repo.Etapa1Flag
import com.vellanix.apptecs.ui.components.MetricRow
import com.vellanix.apptecs.ui.components.StatusCard
import com.vellanix.apptecs.ui.components.StatusTone
import com.vellanix.apptecs.ui.main.tabs.DiagUiState

@Composable
fun L4TransporteCard(state: DiagUiState) {
    val cfg = DiagConfigStore.current
    val mtu = state.mtu
    val mtuValue = mtu?.mtu
    // The OK range is checked before the WARN range, so a value in both gets OK. A value in
    // neither gets BAD, and no measurement gets NEUTRAL. For example, with OK 1500..1500 and WARN
    // 1400..1499, an MTU of 1492 yields WARN.
    val mtuTone = when {
        mtuValue == null -> StatusTone.NEUTRAL
        mtuValue in cfg.mtuCardOkMin..cfg.mtuCardOkMax -> StatusTone.OK
        mtuValue in cfg.mtuCardWarnMin..cfg.mtuCardWarnMax -> StatusTone.WARN
        else -> StatusTone.BAD
    }

    StatusCard(
        title = "L4 Transporte",
        icon = Icons.Filled.Tune,
        tone = mtuTone,
        subtitle = mtu?.host?.let { "Ruta a $it" } ?: "MTU y traceroute",
    ) {
        // The whole summary, including the in-network and internet rows and the trailing spacer,
        // appears only when a path MTU was measured. mtuRed and mtuInternet are never shown on
        // their own.
        mtuValue?.let {
            MetricRow("Path MTU", "$it bytes", mtuTone, monospace = true)
            // A result that exists but has a null mtu shows "sin respuesta" instead of a number.
            state.mtuRed?.let { MetricRow("Dentro de la red", it.mtu?.toString() ?: "sin respuesta") }
            state.mtuInternet?.let { MetricRow("Hacia internet", it.mtu?.toString() ?: "sin respuesta") }
            // Compares against the configured OK maximum, not a literal 1500. A value inside the
            // OK range but below its maximum still shows this note.
            if (it < cfg.mtuCardOkMax) {
                Text(
                    "MTU < 1500 indica fragmentación o tunel L2TP/PPPoE en la ruta.",
                    color = StatusTone.WARN.color,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The router's reported MTU is shown only when it differs from the measured path MTU,
            // since an equal value adds nothing.
            mtu?.routerMtuReported?.let { routerMtu ->
                if (routerMtu != mtuValue) {
                    Text(
                        "Router reportó MTU=$routerMtu en mensaje ICMP de fragmentación.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
        }

        // The sweep does not depend on mtuValue. A result with trace entries but a null mtu still
        // lists its attempts.
        if (mtu != null && mtu.trace.isNotEmpty()) {
            Text("Barrido de MTU", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            mtu.trace.forEach { attempt ->
                MtuAttemptRow(attempt)
            }
            Spacer(Modifier.height(8.dp))
        }

        if (state.traceroute.isNotEmpty()) {
            // The flag changes only the section title; the hops render the same either way.
            val activo = Etapa1Flag.activo(LocalContext.current)
            val tituloHops = if (activo) "Ruta hacia internet" else "Traceroute (jitter por hop)"
            Text(tituloHops, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            // Caps the list at the first 25 hops, whatever the traceroute returned.
            state.traceroute.take(25).forEach { hop ->
                TraceHopRow(hop)
            }
        }
    }
}

@Composable
private fun MtuAttemptRow(attempt: MtuAttempt) {
    // The when's result is used, so it must cover every MtuStatus value. TIMEOUT gets a dash and a
    // neutral badge.
    val (statusText, tone) = when (attempt.status) {
        MtuStatus.OK -> "OK" to StatusTone.OK
        MtuStatus.FRAG -> "FRAG" to StatusTone.WARN
        MtuStatus.TIMEOUT -> "—" to StatusTone.NEUTRAL
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 56dp width keeps MTU values aligned down the sweep, while the payload text
        // takes the remaining width.
        Text(
            "${attempt.mtu}",
            modifier = Modifier.width(56.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            "payload ${attempt.payload}",
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        // The router MTU and RTT chips appear only when present. RTT is rounded to whole
        // milliseconds, so 12.6 shows as "13 ms".
        attempt.routerMtu?.let {
            Text("→$it", modifier = Modifier.padding(end = 6.dp), color = StatusTone.WARN.color, style = MaterialTheme.typography.labelSmall)
        }
        attempt.rttMs?.let {
            Text("%.0f ms".format(it), modifier = Modifier.padding(end = 6.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        // The status badge draws white text on the tone's color with rounded corners.
        Text(
            statusText,
            modifier = Modifier
                .background(tone.color, RoundedCornerShape(4.dp))
                .padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
private fun TraceHopRow(hop: TracerouteHop) {
    val avg = hop.avgMs
    // A hop with no IP or no average is BAD. Only an average strictly above hopWarnAvgMs is WARN,
    // so an equal value stays OK.
    val tone = when {
        hop.ip == null || avg == null -> StatusTone.BAD
        avg > DiagConfigStore.current.hopWarnAvgMs -> StatusTone.WARN
        else -> StatusTone.OK
    }
    // This is true only when the IP is non-null and ipEnRedVellanix accepts it. A missing IP
    // yields false.
    val esRedVellanix = hop.ip?.let { ipEnRedVellanix(it) } == true
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // "%2d" pads the TTL to two characters, so 7 becomes " 7" and single- and double-digit
        // hops line up.
        Text(
            "%2d".format(hop.ttl),
            modifier = Modifier.width(28.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An unanswered hop shows "*", matching the latency column.
                Text(
                    hop.ip ?: "*",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodySmall,
                )
                if (esRedVellanix) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "Red NEXORA",
                        modifier = Modifier
                            .background(StatusTone.INFO.color, RoundedCornerShape(4.dp))
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // The hostname is hidden when blank or when the hop carries the in-network badge.
            hop.hostname?.takeIf { it.isNotBlank() && !esRedVellanix }?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
        }
        // The latency is colored by the hop tone and shows "*" when there is no average.
        Text(
            avg?.let { "%.0f ms".format(it) } ?: "*",
            color = tone.color,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
