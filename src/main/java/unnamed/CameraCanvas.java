package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraCanvas
	extends Canvas
	implements Runnable
{
	private int width;
	private int height;
	private int maxWidth;
	private int maxHeight;
	/**
	 * Screen height minus 8 px top and bottom margins and a 20 px strip; the preview is sized
	 * inside this area.
	 */
	private int videoAreaHeight = 0;
	
	private Image snapshot;
	private Throwable error;
	private boolean snapshotPending;
	/**
	 * True only until the first run() finishes, whatever its outcome, because the finally block
	 * clears it.
	 */
	private boolean starting = true;
	private static boolean playerReady;
	/**
	 * Set once a snapshot has closed the player or an error path has closed it; stopCapture then
	 * skips closing it a second time.
	 */
	private static boolean snapshotTaken;
	private static Player player = null;
	private static VideoControl videoControl;

	private MailApp callback;
	private static CameraCanvas instance;
	
	public CameraCanvas()
	{
		width = getWidth();
		height = getHeight();
		
		// Example on a 240x320 canvas: videoAreaHeight = 320-36 = 284, maxWidth = 220, maxHeight =
		// 268.
		videoAreaHeight = height - 8 - 8 - 20;
		maxWidth = width - 20;
		maxHeight = videoAreaHeight - 16; 

		// Records the newest instance so the static startCapture can start its thread.
		instance = this;
	}
	
	public final boolean isReady() { return playerReady; }
	
	/**
	 * Only meaningful after run() has caught a failure; before that, error is null and this call
	 * throws NullPointerException.
	 */
	public final String getErrorMessage() { return error.getMessage(); }
	
	public static final void stopCapture() 
	{ 
		if (!snapshotTaken && playerReady)
		{
			try { player.close(); }
			catch (Throwable t) { t.printStackTrace(); }
		}
	}

	public static final void startCapture() 
	{ 
		// Each call starts a new thread that creates a fresh player and assigns it to the shared
		// static field.
		if (player != null && playerReady)
			new Thread(instance).start();
	}
	
	public final void run()
	{
		try
		{
			if (snapshotPending) 
			{
				snapshotPending = false;
						
				String ext = "png";
				String params = null;
				// If the device lists jpeg among its snapshot encodings, JPEG is requested;
				// otherwise null params give the default format, which is labelled "png".
				String encodings = System.getProperty("video.snapshot.encodings");
				
				if (encodings != null && encodings.indexOf("jpeg") != -1) 
				{
					ext = "jpeg";
					params = "encoding=jpeg";
				}
				
				byte[] buffer = videoControl.getSnapshot(params);

				if (buffer != null)
				{
					snapshot = Image.createImage(buffer, 0, buffer.length);
					try
					{
						videoControl.setVisible(false);
						player.close();
						// Marks the capture as finished so stopCapture does not close the player
						// again.
						snapshotTaken = true;
					}
					catch (Throwable ignored) { /* Just ignore */ }
					
					// Called with the raw encoded bytes, the decoded Image and the extension
					// chosen above.
					callback.showNewPhoto(buffer, snapshot, ext);
				}
			}
			else
			{
				snapshotTaken = false;
				player = Manager.createPlayer("capture://video");
				
				if (starting)
				{
					// The first pass only creates the player and reports readiness; the preview is
					// set up on a later run from startCapture.
					playerReady = true;
				}
				else
				{
					player.realize();
	
					videoControl = (VideoControl)player.getControl("VideoControl");
					videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
	
					int vw = videoControl.getSourceWidth();
					int vh = videoControl.getSourceHeight();
					
					// Clamps each dimension separately without keeping the aspect ratio. Example:
					// a 320x240 source in a 220x268 area becomes 220x240.
					if (vw > maxWidth) vw = maxWidth;
					if (vh > maxHeight) vh = maxHeight;
					
					// Centres the clamped preview inside the margins. Continuing the example: x =
					// 10 + 0 = 10, y = 8 + (268-240)/2 = 22.
					int x = 10 + (maxWidth  - vw) / 2;
					int y =  8 + (maxHeight - vh) / 2;

					videoControl.setDisplayLocation(x, y);
					videoControl.setDisplaySize(vw, vh);
					
					player.start();
	
					videoControl.setVisible(true);
					repaint();
				}
			}
		}
		catch (Throwable t) 
		{ 
			t.printStackTrace(); 
			// Stored so paint() shows the message instead of the preview.
			error = t;
			
			try { player.close(); snapshotTaken = true; } catch (Throwable th) { }
		}
		finally 
		{
			starting = false;
		}
	}
	
	public final void requestSnapshot(MailApp callback) 
	{
		snapshotPending = true;
		this.callback = callback;
		new Thread(this).start();
	}

    public final void paint(Graphics g)
    {
    	// Fills only the clip region white; the live video is drawn by the VideoControl over the
    	// canvas, not by paint().
    	int height = g.getClipHeight();
        int width  = g.getClipWidth();
        int x = g.getClipX();
        int y = g.getClipY();
        
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
                
        if (error != null)
        {
        	String cause = error.getMessage();
        	String s = "Your device may not be able to take photos: cause="+cause;
        	g.setColor(0x000000);
        	g.drawString(s, 0, 0, Graphics.TOP | Graphics.LEFT);
        	return;
        }

        if (player == null) 
        {
        	String s = "Initializing...";
        	g.setColor(0x000000);
        	g.drawString(s, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * These pointer and key overrides are empty, so input on this canvas does nothing.
     */
    public final void pointerPressed(int x, int y) {}
    public final void pointerReleased(int x, int y) {}
    public final void pointerDragged(int x, int y) {}
	
	public final void keyPressed(int i) {}
	public final void keyRepeated(int i) {}
	public final void keyReleased(int i) {}

}
