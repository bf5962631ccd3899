/*
 * Paints a splash image centred on a black background and, from its own thread, tells the app to
 * resume after a delay. Each paint also updates the shared charsPerLine.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
	public static Image splashImage;
	private MailApp target;
	private long delayMillis;
	public static int charsPerLine;

	static {
		// Stays at 25 until the first paint.
		SplashCanvas.charsPerLine = 25;
		try {
			SplashCanvas.splashImage = Image.createImage("/icons/splash.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public final void showAfter(MailApp target, long delayMillis) {
		this.target = target;
		this.delayMillis = delayMillis;
		new Thread(this).start();
	}

	public final void run() {
		try {
			// Any interruption or error during the sleep is ignored, so the callback still runs,
			// possibly early.
			Thread.sleep(this.delayMillis);
		} catch (Throwable e) {
		}

		this.target.resumeIfCurrent();
	}

	public final void paint(Graphics graphics) {
		int clipHeight = graphics.getClipHeight();
		int clipWidth = graphics.getClipWidth();
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
		graphics.drawImage(SplashCanvas.splashImage, clipWidth / 2, clipHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		// For example, a 240-pixel clip with a 4-pixel 'i' gives 60 characters per line.
		SplashCanvas.charsPerLine = (clipWidth / graphics.getFont().charWidth('i'));
	}
}
