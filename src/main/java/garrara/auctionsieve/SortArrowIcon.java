/*
 * Draws a small triangular sort indicator for column headers, upward for ascending and downward
 * for descending. It uses lighter and darker shades of the host component's background to look
 * embossed.
 */
package garrara.auctionsieve;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class SortArrowIcon implements Icon {

	public static final SortArrowIcon DESCENDING = new SortArrowIcon(false);
	public static final SortArrowIcon ASCENDING = new SortArrowIcon(true);
	public static final SortArrowIcon NONE = new SortArrowIcon(true);

	private boolean isAscending;

	protected int width = 8;

	protected int height = 8;

	public SortArrowIcon(boolean isAscending) {
		this.isAscending = isAscending;
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// NONE is recognised by identity and paints nothing, yet still reports an 8 by 8 size, so
		// a header keeps the same spacing whether or not it is sorted.
		if (this == NONE) return;
		Color bg = c.getBackground();
		Color light = bg.brighter();
		Color shade = bg.darker();

		int w = width;
		int h = height;
		// With the 8 pixel default, m is 4: the apex sits at x+4 and the base spans x to x+8.
		int m = w / 2;

		if (isAscending) {
			g.setColor(shade);
			g.drawLine(x + m, y, x, y + h);
			g.setColor(light);
			g.drawLine(x, y + h, x + w, y + h);
			g.drawLine(x + m, y, x + w, y + h);
		} else {
			g.setColor(shade);
			g.drawLine(x, y, x + w, y);
			g.drawLine(x, y, x + m, y + h);
			g.setColor(light);
			g.drawLine(x + w, y, x + m, y + h);
		}
	}
}
