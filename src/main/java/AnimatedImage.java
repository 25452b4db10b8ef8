/*
 * Decodes a palette-indexed, run-length-coded image resource into a stack of PNG strips and draws
 * them one under another. load reads the header and can crop the image to a centered 320 by 240
 * window. It then fills one PngWriter buffer with the palette and, strip by strip, with decoded
 * rows, turning each strip into an Image. Each strip holds frameStride rows. draw places the
 * strips frameStride pixels apart in y, and release drops them; both rely on frames and frameCount
 * as load left them.
 */
import javax.microedition.lcdui.Image;

final class AnimatedImage {
   /**
    * Strips in top-to-bottom order; null before a load of format 1 or 2 and after release.
    */
   private Image[]  frames = null;
   public int       width;
   public int       height;
   private int      frameCount;
   /**
    * Rows per strip, 2048 / width; e.g. width 320 gives 6 rows per strip.
    */
   private int      frameStride;
   private GlyphBuilder decoder = null;

   public final void load(gs60cpd canvas, String name, int flags, int x, int y) {
      byte[] bytes = canvas.loadResource(name, 0);
      BitReader reader;
      (reader = new BitReader()).setData(bytes);
      int format;
      // For any other format byte, load returns and leaves every field as it was.
      if ((format = reader.readBits(8)) == 1 || format == 2) {
         this.width = reader.readBits(8);
         // An 8-bit zero means the real size follows in 16 bits; e.g. width 300 is stored as 0 and
         // then 300.
         if (this.width == 0) {
            this.width = reader.readBits(16);
         }

         this.height = reader.readBits(8);
         if (this.height == 0) {
            this.height = reader.readBits(16);
         }

         int skipRows = 0;
         // Flag 2 centers the image on row 120 of a 240-row window. E.g. height 300 gives top -30,
         // so height becomes 270, then skipRows is 30 and height is 240.
         if ((flags & 2) != 0) {
            int top;
            if ((top = 120 - (this.height >> 1)) + this.height > 240) {
               this.height = 240 - top;
            }

            if (top < 0) {
               skipRows = -top;
               this.height += top;
            }
         }

         int sourceWidth = this.width;
         int skipColumns = 0;
         // Flag 1 does the same horizontally around column 160 of 320. E.g. width 400 gives left
         // -40, so skipColumns is 40 and width is 320.
         if ((flags & 1) != 0) {
            int left;
            if ((left = 160 - (sourceWidth >> 1)) + this.width > 320) {
               this.width = 320 - left;
            }

            if (left < 0) {
               skipColumns = -left;
               this.width += left;
            }
         }

         // An odd width grows by one if a source column is left to its right; otherwise it shrinks
         // by one.
         if ((this.width & 1) != 0) {
            if (this.width < sourceWidth - skipColumns) {
               ++this.width;
            } else {
               --this.width;
            }
         }

         int colors;
         if ((colors = reader.readBits(8)) == 0) {
            colors = 256;
         }

         // E.g. 256 colors need 8 index bits, and 5 colors need 3.
         int indexBits = BitReader.bitsFor(colors);
         int componentBits = reader.readBits(4);
         this.frameStride = 2048 / this.width;
         PngWriter png;
         (png = new PngWriter()).init(this.width, this.frameStride, colors, false);
         // Holds one full source row, since runs always decode sourceWidth columns before
         // cropping.
         byte[] line = new byte[sourceWidth];
         // Palette entries begin at byte 41, after the palette chunk's length and type that
         // writeHeader puts at 33 and 37.
         int paletteOffset = 41;

         for(int color = 0; color < colors; ++color) {
            // Moves a componentBits-wide value to the top of the byte; e.g. 4-bit 0xF becomes
            // 0xF0.
            byte red = (byte)(reader.readBits(componentBits) << 8 - componentBits);
            byte green = (byte)(reader.readBits(componentBits) << 8 - componentBits);
            byte blue = (byte)(reader.readBits(componentBits) << 8 - componentBits);
            png.data[paletteOffset++] = red;
            png.data[paletteOffset++] = green;
            png.data[paletteOffset++] = blue;
         }

         // Written only once, because a later writeHeader never overwrites the palette or its
         // checksum.
         png.writePaletteChecksum();
         // Rounds up; e.g. height 100 with stride 6 gives 17 strips.
         this.frameCount = (this.height + this.frameStride - 1) / this.frameStride;
         this.frames = new Image[this.frameCount];
         int repeatBits = reader.readBits(3);
         int literalBits = reader.readBits(3);
         int row = 0;
         int frame = 0;
         boolean skipPending = skipRows != 0;

         while(true) {
            // Only the first pass of the loop consumes the skipRows cropped rows; it makes no
            // image.
            boolean skipping = skipPending;
            if (row >= this.height) {
               return;
            }

            int stripRows = this.frameStride;
            if (this.height - row < this.frameStride) {
               stripRows = this.height - row;
               // The last, shorter strip rewrites the header sizes and shrinks png.length to fit
               // stripRows.
               png.writeHeader(this.width, stripRows);
            }

            for(int stripRow = 0; stripRow < stripRows; ++stripRow) {
               int fill = 0;
               // Points past the row's filter byte.
               int offset = png.pixelOffset(stripRow);
               int decoded = 0;

               // run-length decoded row: repeated runs or literal runs of palette indices
               while(decoded < sourceWidth) {
                  if (reader.readBits(1) != 0) {
                     int run = reader.readBits(repeatBits);
                     decoded += run;
                     byte value = (byte)reader.readBits(indexBits);
                     while(run-- != 0) {
                        line[fill++] = value;
                     }
                  } else {
                     int run = reader.readBits(literalBits);
                     decoded += run;
                     while(run-- != 0) {
                        line[fill++] = (byte)reader.readBits(indexBits);
                     }
                  }
               }

               // Skipped rows are still decoded so that the reader stays in step with the stream.
               if (skipping) {
                  if (--skipRows == 0) {
                     break;
                  }

                  // Keeps stripRow where it is, so that skipped rows do not take strip slots.
                  --stripRow;
               } else {
                  for(int column = 0; column < this.width; ++column) {
                     png.data[offset++] = line[skipColumns + column];
                  }

                  ++row;
               }
            }

            if (!skipping) {
               // The checksums must follow the pixel writes, because they cover the filled rows.
               png.writeChecksum();
               this.frames[frame] = Image.createImage(png.data, 0, png.length);
               ++frame;
            }

            skipPending = false;
         }
      }
   }

   public final void draw(gs60cpd canvas, int x, int y) {
      int offset = 0;

      // E.g. with stride 6, strips are drawn at y, y+6, y+12 and so on.
      for(int frame = 0; frame < this.frameCount; offset += this.frameStride) {
         canvas.drawImage(this.frames[frame], x, y + offset);
         ++frame;
      }

   }

   public final void release() {
      if (this.frames != null) {
         for(int frame = 0; frame < this.frameCount; ++frame) {
            this.frames[frame] = null;
         }

         this.frames = null;
      }

   }
}
