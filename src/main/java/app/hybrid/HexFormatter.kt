package app.hybrid

/**
 * Negative bytes print unsigned: (-1).toByte() gives "FF", never "-1".
 */
object HexFormatter : (Byte) -> String {
    // Formats a byte as uppercase two-digit hex (e.g. 0x0A → "0A").
    override fun invoke(byte: Byte): String =
        "%02X".format(byte)
}
