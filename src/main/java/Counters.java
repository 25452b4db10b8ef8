/**
 * Holds a text buffer, a byte buffer and a set of integer counters.
 * Counters 8 and 9 are capped at 2000000000.
 */
final class Counters {

    public StringBuffer text = new StringBuffer(3);

    public byte[] buffer = new byte[2065];
    private int[] counters = new int[18];

    /**
     * Appends the value of a counter; an unset counter below 8 appends a text from
     * the text table instead.
     */
    public final void appendCounter(gs60cpd host, StringBuffer buffer, int index) {
        if (index < 8 && counters[index] == 0) {
            // A zero counter below 8 shows text entry 15 instead of a number.
            host.fontLoader.readGlyphInto(buffer, 0, 15);
            return;
        }
        if (index != 8 && index != 9) {
			buffer.append(counters[index]);
			return;
        }
		// Counters 8 and 9 are formatted through appendNumber instead.
		gs60cpd.appendNumber(buffer, counters[index]);
    }


    /**
     * Clears the text, the buffer and all counters; counter 8 starts at 1000.
     */
    public final void reset() {
        text.setLength(0);
        for (int i = 0; i < 2065; i++)
            buffer[i] = 0;
        for (int i = 0; i < 18; i++)
            counters[i] = 0;

		counters[8] = 1000;
    } // reset()
	public Counters()
	{
		this.reset();
	}
    public final boolean hasText() {
        return (text.length() != 0);
    }


    public final void addCounter(int i, int d) {
        setCounter(i, counters[i] + d);
    }


    public final int getCounter(int index) {
        return (counters[index]);
    }


    final public void setCounter(int index, int count) {
         // The cap of 2000000000 leaves room below Integer.MAX_VALUE, so addCounter can add up to
         // 147483647 without overflow. Other counters, and low values, are not clamped.
         counters[index] = count;
        if (counters[8] > 2000000000) counters[8] = 2000000000;
        if (counters[9] > 2000000000) counters[9] = 2000000000;
    }

} // Counters
