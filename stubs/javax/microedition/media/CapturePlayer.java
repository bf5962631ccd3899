/*
 * Stand-in for the phone camera's capture player and its video control: it keeps its state, and a
 * snapshot is a frame it draws (the time on a plain background), as JPEG for "encoding=jpeg",
 * else PNG.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

final class CapturePlayer implements Player, VideoControl
{
	private int state = UNREALIZED;
	private int width = 160;
	private int height = 120;
	private boolean visible;

	public void realize() { if (state == UNREALIZED) state = REALIZED; }
	public void prefetch() { realize(); if (state == REALIZED) state = PREFETCHED; }
	/**
	 * Unlike the MMAPI Player, which throws IllegalStateException when started after close, this
	 * stub turns a closed player back to STARTED.
	 */
	public void start() { prefetch(); state = STARTED; }
	public void stop() { if (state == STARTED) state = PREFETCHED; }
	public void deallocate() { if (state > REALIZED) state = REALIZED; }
	public void close() { state = CLOSED; }
	public int getState() { return state; }
	public long setMediaTime(long now) { return 0; }
	public long getMediaTime() { return TIME_UNKNOWN; }
	public long getDuration() { return TIME_UNKNOWN; }
	public String getContentType() { return "video/raw"; }
	public void setLoopCount(int count) { }
	/**
	 * Listeners are ignored here, so no player events are ever delivered, unlike MMAPI.
	 */
	public void addPlayerListener(PlayerListener listener) { }
	public void removePlayerListener(PlayerListener listener) { }
	public Control[] getControls() { return new Control[] { this }; }
	public Control getControl(String type) { return type.endsWith("VideoControl") ? this : null; }

	public Object initDisplayMode(int mode, Object arg) { return null; }
	public void setDisplayLocation(int x, int y) { }
	public void setDisplaySize(int width, int height) { this.width = width; this.height = height; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public int getSourceWidth() { return 160; }
	public int getSourceHeight() { return 120; }

	public byte[] getSnapshot(String imageType) throws MediaException
	{
		if (state == CLOSED || !visible) throw new MediaException("Camera not showing");
		BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = frame.createGraphics();
		g.setColor(new Color(90, 140, 200));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.drawString(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()), 4, height / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(frame, imageType != null && imageType.indexOf("jpeg") != -1 ? "jpeg" : "png", out);
		}
		catch (java.io.IOException e)
		{
			throw new MediaException(e.getMessage());
		}
		return out.toByteArray();
	}
}
