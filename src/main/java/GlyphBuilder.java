import javax.microedition.lcdui.Image;

/**
 * Paints run-length pictures into an ARGB pixel array and makes an Image of it. Font glyph
 * pictures (BitmapFont) and the score sheet (/g_x.rle, through RleData) share one format, read
 * from a byte-aligned position, bits most significant first:
 * <ul>
 * <li>a format byte, 1;</li>
 * <li>width, then height: one byte each, or a 0 byte followed by 16 bits;</li>
 * <li>4 bits: repeatBits, the width of a repeat run's count; 4 bits: literalBits, the width of a
 * literal run's count;</li>
 * <li>runs until width * height pixels are covered, in row order (a run may go on into the next
 * row): a 1 bit, a count of repeatBits and one value repeated count times, or a 0 bit, a count
 * of literalBits and count values. A count of 0 covers nothing; pixels past the picture are
 * dropped.</li>
 * </ul>
 * Values are bitsFor(levels + 1) bits wide (6 for levels 33, the only level count used). Value 0
 * is transparent: the pixel is left as it was. Value v from 1 to levels is the colour blended
 * from colorB (the background, v = 1) to colorA (the foreground, v = levels) by v - 1 out of
 * levels - 1; larger values count as levels. For example, with levels 33 a blank picture of colorB is one repeat run of value 1,
 * and value 17 is halfway between the two colours.
 */
final class GlyphBuilder {
    /** The picture, width * height ARGB values in row order; setSize fills it with 0 (clear). */
    int[] pixels;
    private int width;
    private int height;
    /** The colour that toImage(reuse, true) makes transparent: magenta until setKeyColor. */
    private int keyColor = 0xff00ff;

    /** Starts a new picture of fully transparent pixels, keeping the array when it is big enough. */
    public final void setSize(int w, int h) {
        this.width = w;
        this.height = h;
        if (this.pixels == null || this.pixels.length < w * h) {
            this.pixels = new int[w * h];
        } else {
            for (int i = w * h - 1; i >= 0; --i) {
                this.pixels[i] = 0;
            }
        }
    }

    /** Fills the picture with an opaque colour (0xRRGGBB). */
    public final void clear(int color) {
        color |= 0xff000000;
        for (int i = this.width * this.height - 1; i >= 0; --i) {
            this.pixels[i] = color;
        }
    }

    /** Pixels of this colour (0xRRGGBB) become transparent in toImage(reuse, true). */
    public final void setKeyColor(int color) {
        this.keyColor = color & 0xffffff;
    }

    /**
     * Decodes the picture at the reader's position with its top left at x, y, and leaves the
     * reader on the bit after its last run.
     */
    public final void drawGlyphs(BitReader reader, int x, int y, int colorA, int colorB, int levels) {
        reader.alignToByte();
        reader.readBits(8);
        int w = reader.readBits(8);
        if (w == 0) {
            w = reader.readBits(16);
        }

        int h = reader.readBits(8);
        if (h == 0) {
            h = reader.readBits(16);
        }

        this.decode(reader, w, h, x, y, colorA, colorB, levels);
    }

    /** Draws a loaded .rle picture with its top left at x, y. */
    public final void drawRle(RleData data, int x, int y, int fg, int bg, int levels) {
        BitReader reader = new BitReader();
        reader.setData(data.data);
        this.drawGlyphs(reader, x, y, fg, bg, levels);
    }

    /**
     * Reads the two count widths and the runs of a w x h picture. Colours are blended once per
     * value, when first met.
     */
    private void decode(BitReader reader, int w, int h, int x, int y, int colorA, int colorB, int levels) {
        int repeatBits = reader.readBits(4);
        int literalBits = reader.readBits(4);
        int valueBits = BitReader.bitsFor(levels + 1);
        int[] colors = new int[1 << valueBits];
        int total = w * h;
        int done = 0;
        while (done < total) {
            boolean repeat = reader.readBits(1) != 0;
            int count = reader.readBits(repeat ? repeatBits : literalBits);
            int value = repeat ? reader.readBits(valueBits) : 0;
            for (; count > 0; --count) {
                if (!repeat) {
                    value = reader.readBits(valueBits);
                }

                if (value > levels) {
                    value = levels;
                }

                if (done < total && value != 0) {
                    int px = x + done % w;
                    int py = y + done / w;
                    if (px >= 0 && py >= 0 && px < this.width && py < this.height) {
                        if (colors[value] == 0) {
                            colors[value] = 0xff000000 | gs60cpd.blendColor(colorB, colorA, value - 1, levels - 1);
                        }

                        this.pixels[py * this.width + px] = colors[value];
                    }
                }

                ++done;
            }
        }
    }

    /**
     * Makes an Image of the picture; with transparent true, key colour pixels become
     * transparent first. A new Image is made each time, so reuse is not used.
     */
    public final Image toImage(Image reuse, boolean transparent) {
        if (transparent) {
            for (int i = this.width * this.height - 1; i >= 0; --i) {
                if ((this.pixels[i] & 0xffffff) == this.keyColor) {
                    this.pixels[i] = 0;
                }
            }
        }

        return Image.createRGBImage(this.pixels, this.width, this.height, true);
    }
}
