final class TimedScreen extends Screen {
   private MenuController owner;
   private long           timeoutMillis;
   private int            targetScreen;
   private long           startTime;
   private int            frameCount;
   private PopupDialog   dialog;
   private BitmapFont     font;

   public TimedScreen(gs60cpd host, MenuController owner, String message, long timeoutMillis, int targetScreen) {
      super(host);
      this.font = new BitmapFont();
      this.owner = owner;
      this.timeoutMillis = timeoutMillis;
      this.targetScreen = targetScreen;
      this.startTime = 0L;
      this.frameCount = 0;
      this.dialog = new PopupDialog(host, message, 732805818, false, 0L);
      // With a native font, the dialog draws through a font of its own.
      if (host.font.useNativeFont) {
         this.font.initNative(host, host.font.font);
         this.dialog.font = this.font;
      }

   }

   public final void update() {
      // On the second update, the owner's result is copied into host.nextState.
      if (this.frameCount++ == 1) {
         this.host.nextState = this.owner.result;
      }

      this.dialog.paint();
      if (this.startTime == 0L) {
         this.startTime = System.currentTimeMillis();
      }

      long elapsed;
      // Leaves only after the timeout, counted from the first paint, after at least two frames and
      // while nextState is 0.
      if ((elapsed = System.currentTimeMillis() - this.startTime) > this.timeoutMillis && this.frameCount >= 2 && this.host.nextState == 0) {
         this.owner.setResult(this.targetScreen);
      } else {
         this.host.scheduleRepaint(200L, true);
      }
   }
}
