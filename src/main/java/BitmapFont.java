/*
 * Draws text either with a platform Font or with glyphs decoded from a packed bit resource. load
 * reads the header and the per-character metrics. cacheGlyphs renders the glyph images into one
 * cache slot per colour pair, and useClosestColor picks the slot whose colours are nearest the
 * request. drawString then copies glyph regions from that slot, stepping by the same advance table
 * and letter spacing that stringWidth sums. After initNative, each of these calls uses the native
 * Font instead. cacheGlyphs reads the raw resource, so it must run before releaseData or release
 * drops it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BitmapFont
{
	private gs60cpd canvas;
	/**
	 * Counts the slots filled by cacheGlyphs; after useClosestColor it instead holds the slot that
	 * drawString reads from.
	 */
	private int cacheCount;
	/**
	 * Holds cacheSize slots of imagesPerSlot images each, with slot s starting at index s *
	 * imagesPerSlot.
	 */
	private Image[] cachedImages;
	private int[] cacheForeColors, cacheBackColors;
	private int cacheSize, imagesPerSlot;
	private int firstChar, lastChar;
	/**
	 * Per-character metrics indexed by charIndex; a zero advance marks a character with no glyph,
	 * which drawString skips.
	 */
	private byte[] imageIndex, offsetX, offsetY, advance, glyphHeight, glyphTop;
	public int lineHeight;
	
	public Font font;
	public boolean useNativeFont;
	/** The text colour of a native font, kept apart from the fills drawn between texts. */
	private int nativeColor;
	/**
	 * ascentOffset is added to y before drawing, and letterSpacing is the extra step taken after
	 * every character.
	 */
	private int ascentOffset, letterSpacing;
	private byte[] data;
	/**
	 * Bit position, on a byte boundary, where glyph image data follows the metrics; each
	 * cacheGlyphs call seeks here.
	 */
	private int dataOffset;
	private int extraCount, extraBase;
	private char[] extraChars;
	
	/**
	 * With firstChar 32, 'A' (65) maps to 33; a character above lastChar that matches
	 * extraChars[2] maps to extraBase + 2, and a character found nowhere falls back to index 0.
	 */
	private int charIndex(char ch)
	{
		if (ch <= lastChar) return ch - firstChar;
		for (int i = 0; i < extraCount; i++) { if (extraChars[i] == ch) return i + extraBase; }
		return 0;
	}
	
	public final void load(gs60cpd canvas, String file, Font font, int cacheSize)
	{
		int format, minimumAscent, ascent, descent,
		    offsetXBits, offsetYBits, advanceBits,
		    glyphHeightBits, glyphTopBits, totalChars, indexBits, extraCharBits;
		
		this.canvas = canvas;
		this.font = font; this.useNativeFont = false; this.cacheSize = cacheSize;	
		data = this.canvas.loadResource(file, 0);
		BitReader reader = new BitReader();
		reader.setData(data);
		
		// The header is five bytes, then five 4-bit field widths for the metrics, then the first
		// and last character codes as one byte each.
		format = reader.readBits(8);
		lineHeight = reader.readBits(8);
		ascent = reader.readBits(8);
		descent = reader.readBits(8);
		this.imagesPerSlot = reader.readBits(8);
		offsetXBits = reader.readBits(4);
		offsetYBits = reader.readBits(4);
		advanceBits = reader.readBits(4);
		glyphHeightBits = reader.readBits(4);
		glyphTopBits = reader.readBits(4);
		this.letterSpacing = 1;
		indexBits = BitReader.bitsFor(this.imagesPerSlot);
		this.firstChar = reader.readBits(8);
		this.lastChar = reader.readBits(8);
		totalChars = (this.lastChar - this.firstChar + 1);
		
		int i;
		// Format 2 appends a list of extra characters with a 10-bit count and a 5-bit code width;
		// their metrics follow those of the range.
		if (format == 2)
		{
			this.extraCount = reader.readBits(10);
			extraCharBits = reader.readBits(5);
			this.extraChars = new char[this.extraCount];
			for (i = 0; i < this.extraCount; i++) { this.extraChars[i] = (char) reader.readBits(extraCharBits); }
			this.extraBase = totalChars;
			totalChars += this.extraCount;
		}
		
		this.imageIndex  = new byte[totalChars];
		this.offsetX     = new byte[totalChars];
		this.offsetY     = new byte[totalChars];
		this.advance     = new byte[totalChars];
		this.glyphHeight = new byte[totalChars];
		this.glyphTop    = new byte[totalChars];
		this.cacheBackColors = new int[this.cacheSize];
		this.cacheForeColors = new int[this.cacheSize];
		this.cachedImages = new Image[this.cacheSize * this.imagesPerSlot];
		for (i = 0; i < totalChars; i++)
		{
			// A 1 bit means the character has metrics; without it the advance stays 0, so the
			// character draws nothing and adds no width.
			if (reader.readBits(1) != 0)
			{
				this.imageIndex[i]  = (byte) reader.readBits(indexBits);
				this.offsetX[i]     = (byte) reader.readBits(offsetXBits);
				this.offsetY[i]     = (byte) reader.readBits(offsetYBits);
				this.advance[i]     = (byte) reader.readBits(advanceBits);
				this.glyphHeight[i] = (byte) reader.readBits(glyphHeightBits);
				this.glyphTop[i]    = (byte) reader.readBits(glyphTopBits);
			} else { this.advance[i] = 0; }
		}
		
		minimumAscent = ((ascent * 3) / 4);
		
		// With ascent 12 and descent 6, minimumAscent is 9, so ascentOffset becomes 3, lineHeight
		// grows by 3 and descent is treated as 9.
		if (descent < minimumAscent)
		{
			this.ascentOffset = minimumAscent - descent;
			this.lineHeight += this.ascentOffset;
			descent = minimumAscent;
		}
		
		// With ascent 4 and descent 10, (10 * 3) / 4 is 7, so lineHeight grows by 3.
		if (ascent < ((descent * 3) / 4))
		{
			this.lineHeight += ((descent * 3) / 4) - ascent;
		}
		
		reader.alignToByte();
		this.dataOffset = reader.bitPosition();
	}
	
	public final void initNative(gs60cpd host, Font fontFace)
	{
		this.canvas = host; this.useNativeFont = true;
		this.font = fontFace;
		this.lineHeight = fontFace.getHeight();
	}
	
	public final void release()
	{
		this.cacheBackColors = null; this.cacheForeColors = null; this.extraChars = null;
		this.imageIndex = null; this.offsetX = null; this.offsetY = null;
		this.advance = null; this.glyphHeight = null;
		this.glyphTop = null;
		if (this.cachedImages != null) { for (int n = 0; n < (this.imagesPerSlot * this.cacheSize); n++)
										 {
										 	this.cachedImages[n] = null;
										 } }
		this.cachedImages = null;
		this.releaseData();
	}
	
	public final void cacheGlyphs(int colorA, int colorB)
	{
		// Once every slot is filled, further calls change nothing.
		if (this.cacheCount < this.cacheSize)
		{
			int count = this.cacheCount++;
			this.cacheBackColors[count] = colorB;
			this.cacheForeColors[count] = colorA;
			BitReader reader;
			reader = new BitReader(); reader.setData(this.data); reader.seekBit(this.dataOffset);
			GlyphBuilder builder = new GlyphBuilder();
			byte[] data = this.data;
			// From here on, count is the first image index of the new slot rather than the slot
			// number.
			count *= this.imagesPerSlot;
			for (int i = 0; i < this.imagesPerSlot; i++) 
			{
				this.cachedImages[count + i] = null;
				reader.alignToByte();
				// The size bytes are read one byte past the aligned reader position.
				int pos = ((reader.bitPosition() >> 3)+1);
				int width, height;
				// Sizes are one byte, or a zero byte followed by a 16-bit value
				if (((width = (data[pos++] & 0xff)) == 0))
				{
					// Bytes 0, 1, 44 give a width of 1 * 256 + 44 = 300.
					width = ((data[pos++] & 0xff) << 8);
					width |= (data[pos++] & 0xff);
				}
				if (((height = (data[pos++] & 0xff)) == 0))
				{
					height = ((data[pos++] & 0xff) << 8);
					height |= (data[pos] & 0xff);
				}
				
				builder.setSize(width, height);
				builder.setKeyColor(0xff00ff);
				builder.drawGlyphs(reader, 0, 0, colorA, colorB, 33);
				this.cachedImages[count + i] = builder.toImage(this.cachedImages[count + i], true);
			}
		}
	}
	
	public final void releaseData()
	{
		if (this.data != null) { this.data = null; }
	}
	
	/**
	 * Also makes this font the canvas's current font. For a native font the second argument
	 * becomes the text colour.
	 */
	public final void useClosestColor(int cacheForegroundColor, int cacheBackgroundColor)
	{
		this.canvas.currentFont = this;	
		if (this.useNativeFont)
		{
			this.canvas.graphics.setFont(this.font);
			this.canvas.setColor(cacheBackgroundColor);
			// Kept so drawString can set the text colour again after other drawing has changed it.
			this.nativeColor = cacheBackgroundColor;
		} else
		{
			int nowA, nowB, nowC;
			nowA = (cacheBackgroundColor >> 16) & 0xff;
			nowB = (cacheBackgroundColor >>  8) & 0xff;
			nowC =  cacheBackgroundColor        & 0xff;
			int nowD = (cacheForegroundColor >> 16) & 0xff;
			int nowE = (cacheForegroundColor >>  8) & 0xff;
			int nowF =  cacheForegroundColor        & 0xff;			
			
			int bestIndex = 0;
			int bestDelta = 999999999;
			
			// The distance sums per-channel differences, with the background counting double. For
			// a request of 0x000000 on 0xffffff, a slot of 0x101010 on 0xf0f0f0 scores (15 * 3) *
			// 2 + 16 * 3 = 138. Ties keep the earlier slot, and if no slot is filled, slot 0 is
			// chosen.
			for (int i = 0; i < this.cacheSize; i++)
			{
				// Slots that cacheGlyphs has not filled hold no images.
				if (this.cachedImages[i * this.imagesPerSlot] == null) continue;
				int newDelta = (Math.abs(((this.cacheBackColors[i] >> 16) & 0xff) -
									nowA) + Math.abs(((this.cacheBackColors[i] >> 8) & 0xff) -
									nowB) + Math.abs((this.cacheBackColors[i] & 0xff) - nowC)) * 2;
				
				newDelta += Math.abs(((this.cacheForeColors[i] >> 16) & 0xff) -
									nowD) + Math.abs(((this.cacheForeColors[i] >> 8) & 0xff) -
									nowE) + Math.abs((this.cacheForeColors[i] & 0xff) - nowF);
				
				if (newDelta < bestDelta) { bestIndex = i; bestDelta = newDelta; }
			}
			
			this.cacheCount = bestIndex;
		}
	}
	
	public final int stringWidth(String str, int start, int count)
	{
		if (this.useNativeFont)
		{ return this.canvas.graphics.getFont().substringWidth(str, start, count); }
		else
		{
			int ptr = start;
			int totalWidth = 0;
			// Advances 5, 6 and 5 with spacing 1 give 16 + 2 = 18, since spacing is counted only
			// between characters.
			while (ptr < start + count) { totalWidth += this.advance[this.charIndex(str.charAt(ptr++))]; }
			if (count > 1) totalWidth += (count - 1) * this.letterSpacing;
			return totalWidth;
		}
	}
	
	public final void drawString(String str, int start, int count, int x, int y, int align, int clipHeight)
	{
		if (this.useNativeFont) { this.canvas.graphics.setColor(this.nativeColor); this.canvas.graphics.drawSubstring(str, start, count, x, y, Graphics.LEFT | Graphics.TOP); }
		else
		{
			int clipTop, clipBottom, imagePtr, ptr, baseY, top, height, block;
			// Index of the first image in the slot chosen by useClosestColor.
			imagePtr = (this.cacheCount * this.imagesPerSlot);
			clipTop = this.canvas.graphics.getClipY(); clipBottom = clipTop + this.canvas.graphics.getClipHeight();
			baseY = y + this.ascentOffset;
			ptr = start;
			
			while (ptr < start + count)
			{
				block = this.charIndex(str.charAt(ptr++));
				
				if (this.advance[block] > 0)
				{
					top = baseY + this.glyphTop[block];
					height = this.glyphHeight[block];
					// Glyphs are trimmed to the clip rows: with clipTop 100, a glyph at top 95 and
					// height 12 loses 5 rows and draws 7 rows starting at 100.
					if (clipTop >= 0)
					{
						if (clipTop > top)
						{
							int cut = clipTop - top;
							top += cut;
							height -= cut;
						} 
						if (clipBottom < top + height) height = clipBottom - top;
					}
					if (height > 0)
					{
						this.canvas.drawRegion(this.cachedImages[imagePtr + this.imageIndex[block]],
								 x, top, this.advance[block], height, x - this.offsetX[block], (baseY - this.offsetY[block]) + this.glyphTop[block]);
						// The clip is set back to the saved rows at width 320 after each glyph is
						// drawn.
						this.canvas.setClip(0, clipTop, 320, clipBottom - clipTop);
					}
					
					x += this.advance[block];
				}
				// The spacing step applies after every character, including those without a glyph.
				x += this.letterSpacing;
			}
		}
	}
	
}
