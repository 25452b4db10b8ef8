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
 * load reads only the header; the runs are decoded each time the picture is drawn.
 */
final class RleData {
    /** The file's bytes, or null when nothing was loaded. */
    public byte[] data;
    public int width;
    public int height;
    /** Bit position of the count widths that follow the header. */
    public int runStart;

    /** Reads the header of a .rle file; null or a truncated header leaves an empty picture. */
    public final void load(byte[] bytes) {
        this.data = null;
        this.width = this.height = this.runStart = 0;
        if (bytes == null) {
            return;
        }

        BitReader reader = new BitReader();
        reader.setData(bytes);
        try {
            reader.readBits(8);
            int w = reader.readBits(8);
            if (w == 0) {
                w = reader.readBits(16);
            }

            int h = reader.readBits(8);
            if (h == 0) {
                h = reader.readBits(16);
            }

            // The count widths must follow in the file.
            if (reader.bitPosition() < bytes.length << 3) {
                this.data = bytes;
                this.width = w;
                this.height = h;
                this.runStart = reader.bitPosition();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A truncated header: nothing is drawn.
        }
    }
}
