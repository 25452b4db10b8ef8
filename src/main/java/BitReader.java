/**
 * Reads bit fields from a byte array, most significant bit first, by keeping a byte index and a
 * bit index from 0 to 7; bitPosition and seekBit pack these as byteIndex*8+bit. setData must come
 * before any read and resets the position to 0. readBits takes the field from the current byte
 * when it fits. Otherwise it joins the rest of that byte, any whole bytes, and leading bits of the
 * next; e.g. at bit 6, reading 4 bits takes 2 low bits and then 2 high ones. bitsFor returns the
 * smallest width of at least 1 with 1<<width >= count.
 */
final class BitReader {
   private byte[] data;
   private int bytePos;
   private int bitPos;

   public BitReader() {
      this.data = null;
      this.bitPos = 0;
      this.bytePos = 0;
   }

   public final void setData(byte[] data) {
      this.data = data;
      this.bytePos = this.bitPos = 0;
   }

   public static int bitsFor(int count) {
      int bits;
      for(bits = 1; 1 << bits < count; ++bits) {
      }

      return bits;
   }

   public final int bitPosition() {
      return this.bytePos << 3 | this.bitPos;
   }

   public final void seekBit(int position) {
      this.bytePos = position >> 3;
      this.bitPos = position & 7;
   }

   public final void alignToByte() {
      if (this.bitPos != 0) {
         ++this.bytePos;
         this.bitPos = 0;
      }

   }

   public final void skipBits(int count) {
      this.bitPos += count;
      this.bytePos += this.bitPos >> 3;
      this.bitPos &= 7;
   }

   public final int readBits(int count) {
      int value = 0;
      if (8 - this.bitPos >= count) {
         value = this.data[this.bytePos] >> 8 - this.bitPos - count & (1 << count) - 1;
         this.bitPos += count;
         if (this.bitPos == 8) {
            ++this.bytePos;
            this.bitPos = 0;
         }
      } else {
         value = this.data[this.bytePos] & (1 << 8 - this.bitPos) - 1;
         int remaining = count - (8 - this.bitPos);
         ++this.bytePos;

         for(; remaining > 7; remaining -= 8) {
            value = (value << 8) + (this.data[this.bytePos] & 255);
            ++this.bytePos;
         }

         if (remaining > 0) {
            value = (value << remaining) + (this.data[this.bytePos] >> 8 - remaining & (1 << remaining) - 1);
         }

         this.bitPos = remaining;
      }

      return value;
   }
}
