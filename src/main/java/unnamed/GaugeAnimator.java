/*
 * Moves a Gauge forward on its own thread to show activity while slow work runs, easing off as the
 * value passes 75.
 */
package unnamed;

import javax.microedition.lcdui.Gauge;

public final class GaugeAnimator extends Thread
{
	private Gauge gauge;
	private boolean stopped;
	
	public GaugeAnimator(Gauge gauge)
	{
		this.gauge = gauge;
	}
	
	/**
	 * The loop sees this at the start of its next pass, after the current sleep has ended.
	 */
	public final void stopAnimation() { stopped = true; }
	
	public final void run() 
	{
		// Starts at +2 every 1.5 s. Once the value is above 75, each tick adds 1 and the delay
		// grows by 500 ms, giving 2 s, then 2.5 s, and so on.
		long delay = 1500;
		int inc = 2;
		int max = gauge.getMaxValue();
		
		while (!stopped) 
		{
			try 
			{
				Thread.sleep(delay);
				int current = gauge.getValue();
				
				if (current < max)
				{
					if (current > 75) 
					{
						// Slow down a bit...
						inc = 1;
						delay += 500;
					}
					
					// A step that would pass max is skipped, so the gauge can stop just short of
					// max and keep waiting.
					if (current + inc <= max) gauge.setValue(current + inc);
				}
				else return;
			}
			catch (InterruptedException ie) { return; }
		}
	}
}
