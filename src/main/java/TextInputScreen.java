/**
 * A text entry screen for a MenuController. onKey appends a key's character when text is under
 * maxLength, the character is not ';', and it is in charset as typed, with swapped case, or as the
 * key value. Keys 2 and 3, and 12 when text is not empty, delete the last character. When text is
 * empty they close with exitId, unless exitId is 0. Keys 1 and 4 hand the text to the listener and
 * set targetId. update draws a caret that blinks every frame at the spot saved by the previous
 * frame, sizes the field once, calls drawText twice to center or scroll the text, and redraws
 * every 100 ms.
 */
final class TextInputScreen extends Screen {
   private MenuController listener;
   private MenuItem       widget;
   private StringBuffer   text;
   private int            flags;
   private int            exitId;
   private int            targetId;
   private int            leftSoftKey;
   private int            rightSoftKey;
   private int            maxLength;
   private String         charset;
   private char           separator;
   private int            scrollY;
   private long           lastKeyTime;
   private boolean        blinkOn;
   private int            caretX;
   private int            caretY;
   private int            caretHeight;
   private int            fieldX;
   private int            fieldWidth;

   public TextInputScreen(gs60cpd host, MenuController listener, String title, String initialText, int exitId, int x, int targetId, int y, int maxLength, String charset, char delimiter, int flags) {
      super(host);
      this.flags = flags;
      this.listener = listener;
      this.widget = new MenuItem((String)null, title, 0, 0, 0, this.flags | 4096);
      this.text = new StringBuffer(maxLength);
      this.text.append(initialText);
      this.exitId = exitId;
      this.leftSoftKey = 5;
      this.targetId = targetId;
      this.rightSoftKey = 3;
      this.maxLength = maxLength;
      this.charset = charset;
      // ';' is never accepted as input, whatever delimiter is passed
      this.separator = ';';
      this.lastKeyTime = System.currentTimeMillis() - 1200L - 1L;
      this.blinkOn = false;
      this.scrollY = Integer.MAX_VALUE;
      // A fieldWidth of 0 makes update measure the field once, on its first frame.
      this.fieldWidth = 0;
   }

   public final void onStateChange(int state) {
   }

   public final void onKey(int key) {
      this.blinkOn = false;
      if (this.host.keyCode >= 32 && this.host.keyCode <= 126) {
         key = -1;
      }

      if (key == 12 && this.text.length() > 0) {
         key = 2;
      }

      if (key != 2 && key != 3) {
         if (key != 1 && key != 4) {
            char ch = (char)this.host.keyCode;
            if (this.text.length() < this.maxLength && ch != this.separator) {
               boolean accepted = false;

               // try the typed character, then with swapped case, then the raw key code
               for(int attempt = 0; attempt < 3; ++attempt) {
                  for(int pos = this.charset.length() - 1; pos >= 0; --pos) {
                     if (ch == this.charset.charAt(pos)) {
                        this.text.append(ch);
                        this.lastKeyTime = System.currentTimeMillis();
                        accepted = true;
                        break;
                     }
                  }

                  if (accepted) {
                     break;
                  }

                  if (attempt == 0) {
                     if (ch >= 'a' && ch <= 'z') {
                        ch = (char)(ch - 32);
                     } else if (ch >= 'A' && ch <= 'Z') {
                        ch = (char)(ch + 32);
                     }
                  } else {
                     ch = (char)key;
                  }
               }

            }
         } else {
            this.listener.onText(this.listener.result, this.text);
            this.listener.setResult(this.targetId);
            this.host.sound.play(this.host.sfxSelect, 50, 0L);
         }
      } else if (this.text.length() > 0) {
         this.text.deleteCharAt(this.text.length() - 1);
         this.lastKeyTime = System.currentTimeMillis() - 1200L - 1L;
      } else {
         if (this.exitId == 0) {
            return;
         }

         this.listener.closing = true;
         this.listener.setResult(this.exitId);
      }

   }

   public final void update() {
      int frameHeight = 0;
      int frameY = 0;
      this.host.drawTitle(this.widget, this.widget.options);
      this.host.drawBackground();
      if (this.blinkOn && this.caretY > 0) {
         this.host.setColor(9731369);
         this.host.fillRect(this.caretX, this.caretY, 1, this.caretHeight);
      }

      this.blinkOn = !this.blinkOn;
      this.host.font.useClosestColor(0, 16777215);
      if (this.scrollY == Integer.MAX_VALUE) {
         this.scrollY = 41;
      }

      int width;
      if (this.fieldWidth == 0) {
         this.fieldWidth = 296;
         this.fieldX = 11;
         char widestChar = ' ';
         width = 0;

         for(int index = 0; index < this.charset.length(); ++index) {
            int charWidth;
            if ((charWidth = this.host.charWidth(this.charset, index, 1)) > width) {
               width = charWidth;
               widestChar = this.charset.charAt(index);
            }
         }

         // shrink the field to fit maxLength of the widest character
         StringBuffer sample;
         (sample = new StringBuffer(2)).append(widestChar);
         int singleWidth = this.host.stringWidth(sample.toString());
         sample.append(widestChar);
         width = this.host.stringWidth(sample.toString());
         // Advance between two widest characters times (maxLength - 1), plus one glyph. For
         // example, with single 10 and pair 21 at maxLength 8, 11*7+10 = 87, and fieldX gains
         // (296-87)>>1 = 104 to center the narrower field.
         int fitWidth = (width - singleWidth) * (this.maxLength - 1) + singleWidth;
         if (this.fieldWidth > fitWidth) {
            this.fieldX += this.fieldWidth - fitWidth >> 1;
            this.fieldWidth = fitWidth;
         }
      }

      for(int pass = 1; pass >= 0; --pass) {
         width = this.host.drawText(pass == 0, this.text.toString(), this.fieldX, 47, this.fieldWidth, pass == 0 ? 173 : 5000, 47 - this.scrollY, 0, 4, 0, 20, -1);
         if (width > 173) {
            frameY = 44;
            frameHeight = 179;
            this.scrollY = 220 - width;
         } else {
            this.scrollY = 47 + (173 - width >> 1);
            frameY = this.scrollY - 2 - 1;
            frameHeight = width + 6;
         }
      }

      this.caretX = this.host.lastX;
      // Only within 1200 ms of lastKeyTime is the caret pulled back by lastCharWidth.
      if (System.currentTimeMillis() < this.lastKeyTime + 1200L) {
         this.caretX -= this.host.lastCharWidth;
      }

      this.caretY = this.host.lastY;
      this.caretHeight = this.host.textHeight;
      this.drawFrame(this.fieldX - 3 - 2, frameY, this.fieldWidth - 1 + 12, frameHeight, 2, 9731369, 4864016);
      this.host.drawTitle(this.widget, this.widget.options | 16384);
      int leftKey = this.leftSoftKey;
      // The left soft key is hidden when the text is empty and there is no exit, since deleting would
      // then do nothing.
      if (this.text.length() == 0 && this.exitId == 0) {
         leftKey = -1;
      }

      this.host.drawSoftKeys(0, leftKey, this.rightSoftKey, 0);
      this.host.scheduleRepaint(100L, true);
   }

   private void drawFrame(int x, int y, int width, int height, int thickness, int lightColor, int darkColor) {
      for(int inset = 0; inset < 2; ++inset) {
         this.host.setColor(lightColor);
         this.host.fillRect(x, y + inset, width - inset, 1);
         this.host.fillRect(x + inset, y, 1, height - inset - 1);
         this.host.setColor(darkColor);
         this.host.fillRect(x + inset, y + height - inset - 1, width - inset - 1, 1);
         this.host.fillRect(x + width - inset - 1, y + inset, 1, height - inset);
      }

   }
}
