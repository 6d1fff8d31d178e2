/*
 * Parses dotted IPv4 strings into 32-bit values held in a Long and tests whether they fall in
 * fixed CIDR ranges; a malformed address makes every test false.
 */
package com.vellanix.apptecs.data.diag

fun ipEnRedVellanix(ip: String): Boolean {
    return ipInCidr(ip, "172.25.0.0", 16) || ipInCidr(ip, "203.0.113.0", 22)
}

fun ipInCidr(ip: String, baseIp: String, prefix: Int): Boolean {
    val ipLong = ipToLong(ip) ?: return false
    val baseLong = ipToLong(baseIp) ?: return false
    
    // Example: prefix 22 gives -1 shl 10, masked to 0xFFFFFC00; prefix 0 matches every address.
    val mask = if (prefix == 0) 0L else (-1L shl (32 - prefix)) and 0xFFFFFFFF
    
    return (ipLong and mask) == (baseLong and mask)
}

fun ipToLong(ip: String): Long? {
    val parts = ip.split(".")
    if (parts.size != 4) return null
    var result = 0L
    for (part in parts) {
        val byte = part.toIntOrNull() ?: return null
        if (byte < 0 || byte > 255) return null
        result = (result shl 8) or byte.toLong()
    }
    return result
}
