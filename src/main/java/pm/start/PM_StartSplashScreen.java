/*
 * Draws startup progress onto the splash image the JVM displays: the constructor obtains the
 * splash screen, prepares a bold 12-point Arial Graphics2D and builds a listener. The listener
 * records a maximum from actions whose object is "max", and updateStartupProgress paints a
 * progress bar with a text line along the bottom edge using the shared graphics.
 */
package pm.start;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.SplashScreen;

import pm.utilities.PM_Action;
import pm.utilities.PM_ActionX;
import pm.utilities.PM_ListenerX;
import pm.utilities.PM_Utils;

public class PM_StartSplashScreen {
	private final SplashScreen spScreen;
	private Graphics2D graphics;
	private PM_ListenerX listener;
	private int max = 0;
	
	public PM_StartSplashScreen() {
		// Returns null when the JVM was started without a splash image, e.g. no -splash option or
		// SplashScreen-Image manifest entry.
		spScreen = SplashScreen.getSplashScreen();
		if (spScreen == null) {
			PM_Utils.writeErrorExitDialog("SplashScreen not found");
		}
		System.out.println("SplashScreen found !!!!!!!");
		graphics = spScreen.createGraphics();
		graphics.setFont(new Font("ARIAL", Font.BOLD, 12));
		initListener();
	}
	
	private void initListener() {
		listener = new PM_ListenerX() {
			@Override
			public boolean actionPerformed(PM_Action a) {
				if (a == null) return true;
				if (a.getObject() == null ? false : a.getObject().equals("max")) {
					// A type of -1 resets the maximum to 0.
					PM_StartSplashScreen.this.max = a.getType() == -1 ? 0 : a.getType();
				}
				String text = a.getString() == null ? "" : a.getString();
				float f = PM_StartSplashScreen.this.max;
				return true;
			}
			@Override
			public boolean actionPerformed(PM_ActionX a){
				return true;
			}
		};		
	}
	/**
	 * Example: width 400 and 0.25 give an orange bar of 100 pixels over a white strip one font
	 * line high; update() copies the drawing to the screen.
	 */
	private void updateStartupProgress(float procentSchon /* between 0.0 and 1.0 */, String text) {
		Rectangle bounds = spScreen.getBounds();
		int h = graphics.getFontMetrics().getHeight();
		
		int w1 = (int)(bounds.width * procentSchon);
		
		int y = bounds.height - h;
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, y,bounds.width, h);
		graphics.setColor(Color.ORANGE);
		graphics.fillRect(0, y, w1, h);
		
		graphics.setColor(Color.BLACK);
		graphics.drawString(text, 0, bounds.height - 2);
		
		spScreen.update();
	}
}
