package garrara.auctionsieve;

import java.awt.Rectangle;

import javax.swing.JLabel;

/**
 * An opaque label for cell renderers, skipping the revalidate, repaint and property change work a
 * renderer never needs, as DefaultTableCellRenderer does.
 */
public class FastJLabel extends JLabel
{
	public FastJLabel() {
		setOpaque(true);
	}

	public void invalidate() {
	}

	public void validate() {
	}

	public void revalidate() {
	}

	public void repaint(long tm, int x, int y, int width, int height) {
	}

	public void repaint(Rectangle r) {
	}

	public void repaint() {
	}

	/**
	 * Only text changes are passed on, so a title in HTML is still rendered afresh.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if ("text".equals(propertyName))
			super.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}
}
