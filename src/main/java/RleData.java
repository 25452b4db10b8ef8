/**
 * A run-length picture file (.rle) kept for GlyphBuilder.drawRle. The file is one picture in
 * GlyphBuilder's format, from its first byte:
 * <ul>
 * <li>a format byte, 1;</li>
 * <li>width, then height: one byte each, or a 0 byte followed by 16 bits (222 x 252 is
 * DE FC; 300 x 20 is 00 01 2C 14);</li>
 * <li>4 bits repeatBits and 4 bits literalBits, the widths of the run counts;</li>
 * <li>runs in row order until width * height pixels are covered: a 1 bit, a repeatBits count and
 * one value, or a 0 bit, a literalBits count and that many values, each value bitsFor(levels + 1)
 * bits: 0 transparent, 1 the background colour up to levels the foreground colour.</li>
 * </ul>
 * The picture is decoded each time it is drawn.
 */
final class RleData {
    /** The file's bytes. */
    public byte[] data;

    public final void load(byte[] bytes) {
        this.data = bytes;
    }
}
