import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one sound at a time from named resources, plus an optional pending sound that is restarted
 * whenever playback goes idle. play stops the current player and stores the next name under
 * playLock. startPending takes that name and creates and starts the player under stateLock, while
 * loading makes isIdle report busy in between. stopAll clears both the queued name and the player
 * and resets the priority to 0. updatePending replays the pending name at priority 100, or stops
 * it once looping or sound is switched off.
 */
final class SoundPlayer
{
	public final boolean getEnabled() { return enabled; }
	public final void setEnabled(boolean enable){ enabled = enable; }
	private boolean enabled;
	public final void setLoop(boolean loop){ this.loop = loop; }
	private Player player;
	private int priority;
	private long lastPlayTime;
	private boolean loop;
	
	private boolean hasPending, playing;
	private String pendingName;
	
	private Object playLock = new Object();
	private String nextName;
	private Object stateLock = new Object();
	private boolean loading;
	
	
	// Creates and starts the sound queued by play()
	public final void startPending()
	{
		boolean start = false;
		String name = null;
		
		synchronized (playLock)
		{
        	if (nextName != null)
        	{
        		name = nextName;
        		// Set under playLock so that isIdle never sees neither a queued name nor a loading
        		// sound in between.
        		loading = true;
				nextName = null;
				start = true;
        	}
    	}
    	
    	if (start)
    	{
    		synchronized (stateLock)
    		{
    			// stopAll clears loading, so a stop that lands before this point cancels the load.
    			if (loading)
    			{
			        try
			        {
			        	player = createPlayer(name);
			        	player.start();
				    } catch (Exception e) { if (player != null) try { player.close(); } catch (Exception f) { } player = null; }
    			}
		    }
		}
		loading = false;
	}
	
	private boolean isIdle()
	{
		return (nextName == null && !loading && (player == null || player.getState() != Player.STARTED));
	}

	public SoundPlayer(gs60cpd host)
	{
		canvas = host;
		player = null; priority = 0; enabled = true; loop = true; hasPending = false; lastPlayTime = 0;
	}
	
	private gs60cpd canvas;

	private Player createPlayer(String name)
	{
		Player player = null;
        byte[] data = null;
		String mime = null;
		
		// Use the first of these formats that exists as a resource
		if (canvas.exists(name + ".mp3")) { data = canvas.loadResource(name + ".mp3", 0); mime = "audio/mpeg"; }
		if (data == null && canvas.exists(name + ".amr"))	 	 { data = canvas.loadResource(name + ".amr", 0); mime = "audio/amr"; }
		if (data == null && canvas.exists(name + ".wav"))	 	 { data = canvas.loadResource(name + ".wav", 0); mime = "audio/x-wav"; }
		if (data == null && canvas.exists(name + ".mid"))	 	 { data = canvas.loadResource(name + ".mid", 0); mime = "audio/midi"; }
	
		if (data != null)
		{
			try { player = Manager.createPlayer(new ByteArrayInputStream(data), mime); } catch (Exception e) {  }
		}
        
		// Realize the sound right after loading it
        if (player != null) 	{ try { player.realize(); } catch (Exception e) { try { player.close(); } catch (Exception f) { }
        					player = null; } }
		
		return player;
	}
	
	public final void play(String name, int priority, long flags)
	{
        long time = System.currentTimeMillis();

        // While a pending name is held and looping, direct plays are refused, and a second play in
        // the same millisecond is dropped.
        if ((enabled && name != null) && (!hasPending || !loop) && ((time-lastPlayTime > 0) || (lastPlayTime == 0)))
		{
			lastPlayTime = time;
			
			// Replace the current sound when it is idle or the new one is at least as important
			if (isIdle() || priority >= this.priority)
			{
				synchronized (stateLock)
				{
					if (player != null)
					{
				        try { player.stop();       } catch (Exception f) {}
					    try { player.deallocate(); } catch (Exception f) {}
				        try { player.close();      } catch (Exception f) {}
						player = null;
					}
				}

		        try { synchronized(playLock) {
					nextName = name; }} catch (Exception f) { }
				this.priority = priority;
			}
		} 
	}
	
	public final void stopAll()
	{
		synchronized (playLock)
		{
			nextName = null;
		}
		synchronized (stateLock)
		{
	        if (player != null)
	        {
	            try { player.stop();       } catch (Exception f) {}
	            try { player.deallocate(); } catch (Exception f) {}
	            try { player.close();      } catch (Exception f) {}
	        }
	        player = null;
	        priority = 0;
	        loading = false;
		}
	}
	
	public final void updatePending()
	{
		if (hasPending)
		{
			// Stops only a sound that this method itself started, and does so once.
			if (!loop || !enabled)
			{
				if (playing && !isIdle())
				{
					stopAll();
					playing = false;
				}
			} else
			{
				if (isIdle())
				{
					// hasPending is cleared for the call so that play's pending check lets the
					// replay through.
					hasPending = false;
					play(pendingName, 100, 0);
					playing = true;
					hasPending = true;
				}
			}
		}	
	}
	
	public final void setPendingName(String n)
	{
		// A new name is ignored while one is held; a null name leaves none held.
		if (!hasPending)
		{
			pendingName = n;
	        if (pendingName != null)
	        {
		        hasPending = true;
	        }
	    }
	}
	
	public final void clearPending()
	{
		if (hasPending)
		{
	        stopAll();
	        hasPending = false;
	        pendingName = null;
	    }
	}
	
}
