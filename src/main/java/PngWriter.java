/**
 * Builds an uncompressed, palette-indexed PNG in one byte array that a platform Image can be
 * created from. init sizes the buffer for the largest frame, and writeHeader lays out fixed
 * offsets: the header chunk at 8, the palette chunk at 33 with entries from 41, an optional
 * one-byte transparency chunk, and the data chunk, in which every row starts with a zero filter
 * byte, followed by the end chunk. Callers fill the palette and pixels through pixelOffset, then
 * call writePaletteChecksum and writeChecksum, which computes Adler-32 over the rows and then the
 * data chunk's CRC-32. crc takes its end before its start and builds its static table once.
 */
public final class PngWriter {
   private int width;
   private int height;
   private int colors;
   private boolean transparent;
   public byte[]  data;
   public int     length;
   private int    idatStart;
   private static int[]     crcTable = new int[256];
   private static boolean   crcReady = false;

   private int writeInt(int pos, int value) {
      this.data[pos] = (byte)(value >> 24);
      this.data[pos + 1] = (byte)(value >> 16);
      this.data[pos + 2] = (byte)(value >> 8);
      this.data[pos + 3] = (byte)value;
      return pos + 4;
   }

   private int writeShort(int pos, int value) {
      this.data[pos] = (byte)(value >> 8);
      this.data[pos + 1] = (byte)value;
      return pos + 2;
   }

   public final void init(int width, int height, int colors, boolean transparent) {
      this.transparent = transparent;
      this.width = width;
      this.height = height;
      this.colors = colors;
      this.length = (width + 1) * height + colors * 3 + 80 + (this.transparent ? 13 : 0);
      this.data = new byte[this.length];
      this.writeHeader(this.width, this.height);
   }

   public final void writeHeader(int newWidth, int newHeight) {
      this.length = (newWidth + 1) * newHeight + 3 * this.colors + 80 + (this.transparent ? 13 : 0);
      int level = 7;
      int pixels;
      if ((pixels = newWidth * newHeight) <= 256) {
         level = 1;
      } else if (pixels <= 512) {
         level = 2;
      } else if (pixels <= 1024) {
         level = 3;
      } else if (pixels <= 2048) {
         level = 4;
      } else if (pixels <= 4096) {
         level = 5;
      } else if (pixels <= 8192) {
         level = 6;
      }

      this.width = newWidth;
      this.height = newHeight;
      // PNG signature, IHDR chunk and PLTE chunk header
      this.writeInt(0, -1991225785);
      this.writeInt(4, 218765834);
      this.writeInt(8, 13);
      this.writeInt(12, 1229472850);
      this.writeInt(16, this.width);
      this.writeInt(20, this.height);
      this.data[24] = 8;
      this.data[25] = 3;
      this.data[26] = 0;
      this.data[27] = 0;
      this.data[28] = 0;
      this.writeInt(29, this.crc(29, 12));
      this.writeInt(33, 3 * this.colors);
      this.writeInt(37, 1347179589);
      int pos = 45 + 3 * this.colors;
      if (this.transparent) {
         // single-entry tRNS chunk
         pos = this.writeInt(pos, 1);
         pos = this.writeInt(pos, 1951551059);
         this.data[pos++] = 0;
         this.writeInt(pos, this.crc(pos, pos - 5));
         pos += 4;
      }

      // IDAT chunk holding one stored (uncompressed) zlib block
      pos = this.writeInt(pos, 11 + (1 + this.width) * this.height);
      pos = this.writeInt(pos, 1229209940);
      int zlibHeader = (level << 12) + 2240;
      pos = this.writeShort(pos, zlibHeader + 31 - zlibHeader % 31);
      this.data[pos++] = 1;
      int rawSize = this.height * (this.width + 1);
      int blockLength = (rawSize >> 8) + (rawSize << 8);
      pos = this.writeShort(pos, blockLength);
      pos = this.writeShort(pos, blockLength ^ 65535);
      this.idatStart = pos;

      for(int row = this.height - 1; row >= 0; --row) {
         this.data[this.idatStart + (this.width + 1) * row] = 0;
      }

      // IEND chunk after the Adler-32 and CRC slots
      pos = this.idatStart + (1 + this.width) * this.height + 8;
      pos = this.writeInt(pos, 0);
      pos = this.writeInt(pos, 1229278788);
      this.writeInt(pos, -1371381630);
   }

   public final int pixelOffset(int row) {
      return this.idatStart + (this.width + 1) * row + 1;
   }

   public final void writePaletteChecksum() {
      this.writeInt(41 + 3 * this.colors, this.crc(41 + 3 * this.colors, 37));
   }

   public final void writeChecksum() {
      int end = this.idatStart + (this.width + 1) * this.height;
      int pos = this.idatStart;
      int remaining = (this.width + 1) * this.height;
      long sum1 = 1L;
      long sum2 = 0L;

      // Adler-32 over the raw image data
      while(remaining > 0) {
         int blocks;
         if (remaining >= 5552) {
            blocks = 347;
            remaining -= 5552;
         } else {
            blocks = remaining >> 4;
            int rest = remaining - (blocks << 4);
            remaining = 0;

            while(rest > 0) {
               --rest;
               sum1 += (long)(this.data[pos++] & 255);
               sum2 += sum1;
            }
         }

         while(blocks > 0) {
            --blocks;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
            sum1 += (long)(this.data[pos++] & 255);
            sum2 += sum1;
         }

         sum1 %= 65521L;
         sum2 %= 65521L;
      }

      this.writeInt(end, (int)(sum2 << 16 | sum1));
      this.writeInt(end + 4, this.crc(end + 4, this.idatStart - 11));
   }

   private int crc(int end, int start) {
      if (!crcReady) {
         for(int entry = 0; entry < 256; ++entry) {
            int value = entry;

            for(int bit = 0; bit < 8; ++bit) {
               if ((value & 1) != 0) {
                  value = -306674912 ^ value >> 1 & Integer.MAX_VALUE;
               } else {
                  value = value >> 1 & Integer.MAX_VALUE;
               }
            }

            crcTable[entry] = value;
         }

         crcReady = true;
      }

      int crc = -1;
      int count = end - start;
      int blocks = count >> 4;
      int rest = count - (blocks << 4);

      for(int i = rest - 1; i >= 0; --i) {
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
      }

      for(int i = blocks - 1; i >= 0; --i) {
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
         crc = crcTable[(crc ^ this.data[start++]) & 255] ^ crc >> 8 & 16777215;
      }

      return ~crc;
   }
}
