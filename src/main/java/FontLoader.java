/**
 * Keeps two slots, each with a symbol-tree resource (loadFontData) and a bit-packed string table
 * (openFont), both named name+suffix+".dat". openFont reads a 16-bit entry count, two 16-bit field
 * widths, and a per-entry table of capacities and bit lengths, and turns the lengths into absolute
 * bit offsets past the table. The two read methods seek to an entry and decode characters one by
 * one; string bits choose, at each internal tree node, the first child or a jump past it, and a
 * zero code ends the string. They share canvas.fontData and canvas.bitReader with the host.
 * setSuffix reloads every loaded slot under the new suffix.
 */
final class FontLoader {
   private gs60cpd canvas;
   private BitReader reader = new BitReader();
   private String[] names;
   private String suffix;
   private short[] glyphCounts;
   private short[][] glyphWidths;
   private int[][] glyphOffsets;
   private byte[][] glyphData;
   private byte[][] fontData;
   private short[] fontIndex;
   private String[] fontNames;

   public final void init(gs60cpd canvas) {
      this.canvas = canvas;
      this.glyphCounts = new short[2];
      this.fontIndex = new short[2];
      this.fontNames = new String[2];
      this.glyphOffsets = new int[2][];
      this.glyphWidths = new short[2][];
      this.glyphData = new byte[2][];
      this.names = new String[2];
      this.fontData = new byte[2][];

      for(int slot = 0; slot < 2; ++slot) {
         this.glyphCounts[slot] = 0;
         this.glyphOffsets[slot] = null;
         this.glyphWidths[slot] = null;
         this.glyphData[slot] = null;
      }

   }

   public final void setSuffix(String suffix) {
      this.suffix = suffix;

      int slot;
      for(slot = 0; slot < 2; ++slot) {
         if (this.fontData[slot] != null) {
            this.canvas.fontLoader.loadFontData(slot, this.fontNames[slot]);
         }
      }

      for(slot = 0; slot < 2; ++slot) {
         if (this.glyphData[slot] != null) {
            this.canvas.fontLoader.openFont(slot, this.fontIndex[slot], this.names[slot]);
         }
      }

   }

   public final boolean loadFontData(int index, String name) {
      if (this.fontData[index] != null) {
         this.fontData[index] = null;
      }

      if (!this.canvas.exists((new StringBuffer()).append(name).append(this.suffix).append(".dat").toString())) {
         return false;
      } else {
         this.fontNames[index] = name;
         this.fontData[index] = this.canvas.loadResource((new StringBuffer()).append(this.fontNames[index]).append(this.suffix).append(".dat").toString(), 0);
         return true;
      }
   }

   public final boolean openFont(int index, int fontSlot, String name) {
      this.glyphCounts[index] = 0;
      this.glyphOffsets[index] = null;
      this.glyphWidths[index] = null;
      this.glyphData[index] = null;
      if (!this.canvas.exists((new StringBuffer()).append(name).append(this.suffix).append(".dat").toString())) {
         return false;
      } else {
         this.names[index] = name;
         this.glyphData[index] = this.canvas.loadResource((new StringBuffer()).append(this.names[index]).append(this.suffix).append(".dat").toString(), 0);
         this.fontIndex[index] = (short)fontSlot;
         this.reader.setData(this.glyphData[index]);
         this.glyphCounts[index] = (short)this.reader.readBits(16);
         this.glyphOffsets[index] = new int[this.glyphCounts[index]];
         this.glyphWidths[index] = new short[this.glyphCounts[index]];
         int advanceBits = this.reader.readBits(16);
         int widthBits = this.reader.readBits(16);
         // entries follow the table of (width, advance) pairs
         int bitOffset = this.reader.bitPosition() + (advanceBits + widthBits) * this.glyphCounts[index];

         for(int glyph = 0; glyph < this.glyphCounts[index]; ++glyph) {
            this.glyphOffsets[index][glyph] = bitOffset;
            this.glyphWidths[index][glyph] = (short)this.reader.readBits(widthBits);
            bitOffset += this.reader.readBits(advanceBits);
         }

         return true;
      }
   }

   public final String readGlyphString(int index, int glyph) {
      this.canvas.fontData = this.fontData[this.fontIndex[index]];
      this.reader.setData(this.glyphData[index]);
      this.reader.seekBit(this.glyphOffsets[index][glyph]);
      gs60cpd host = this.canvas;
      BitReader path = this.reader;
      short capacity = this.glyphWidths[index][glyph];
      StringBuffer text = new StringBuffer(capacity);
      host.bitReader.setData(host.fontData);
      int symbolBits = host.bitReader.readBits(10);

      char ch;
      // each character is found by walking the symbol tree from its root
      do {
         host.bitReader.seekBit(10);

         while(host.bitReader.readBits(1) == 0) {
            if (path.readBits(1) != 0) {
               int skip = host.bitReader.readBits(symbolBits);
               host.bitReader.skipBits(skip * (symbolBits + 1));
            } else {
               host.bitReader.skipBits(symbolBits);
            }
         }

         if ((ch = (char)host.bitReader.readBits(symbolBits)) != 0) {
            text.append(ch);
         }
      } while(ch != 0);

      return text.toString();
   }

   /**
    * Same decoding as readGlyphString, appended to text instead.
    */
   public final void readGlyphInto(StringBuffer text, int index, int glyph) {
      this.canvas.fontData = this.fontData[this.fontIndex[index]];
      this.reader.setData(this.glyphData[index]);
      this.reader.seekBit(this.glyphOffsets[index][glyph]);
      gs60cpd host = this.canvas;
      BitReader path = this.reader;
      host.bitReader.setData(host.fontData);
      int symbolBits = host.bitReader.readBits(10);

      char ch;
      do {
         host.bitReader.seekBit(10);

         while(host.bitReader.readBits(1) == 0) {
            if (path.readBits(1) != 0) {
               int skip = host.bitReader.readBits(symbolBits);
               host.bitReader.skipBits(skip * (symbolBits + 1));
            } else {
               host.bitReader.skipBits(symbolBits);
            }
         }

         if ((ch = (char)host.bitReader.readBits(symbolBits)) != 0) {
            text.append(ch);
         }
      } while(ch != 0);

   }
}
