class Screen {
    public gs60cpd host;
    /**
     * Private so that every screen is built with a host.
     */
    private Screen() {
    }



    public Screen(gs60cpd host) {
        this.host = host;
    }


    /**
     * Called when the state of the screen changes.
     * @param event Screen-specific; 1 sets the screen up.
     */
    public void onStateChange(int event) {}


    /**
     * SplashScreen frees its image on any non-zero value.
     */
    public void onFocusChange(int focusChange) {}


    /**
     * Called to draw the screen.
     */
    public void update() {}


    /**
     * Determine the response to a key press event.
     *
     * @param key Key code.
     */
    public void onKey(int key) {}



    public void onAction(int action) {}
}
