/*
 * Small static helpers for windows: halving split pane dividers under the Metal look and feel,
 * sizing and centring a frame over a parent component, and setting a button's displayed mnemonic
 * index.
 */
package garrara.auctionsieve;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

/**
 * Utility methods for ui conveniences
 */
public class UIUtils
{
  /**
   * Halves the JSplitPane divider size under the Metal look and feel
   */
  public static void setDividerSize(JSplitPane splitPane)
  {
    if ("Metal".equals(AuctionSieve.instance.auctionSieveOptions.lookAndFeel))
    {
      int size = splitPane.getDividerSize();
      // Integer division, so a divider of 5 becomes 2.
      splitPane.setDividerSize(size/2);
    }
  }

  public static void positionWindow(JFrame child, Component parent)
  {
    // Uses the child's current size, so the child must already be sized.
    centerWindow(child, parent, child.getWidth(), child.getHeight());
  }

  public static void positionWindow(JFrame child, Component parent, int width, int height)
  {
    child.setSize(width, height);
    centerWindow(child, parent, width, height);
  }

  private static void centerWindow(JFrame child, Component parent, int width, int height)
  {
    // For example, a parent at (100, 50) sized 800x600 and a 400x300 child give (300, 200); a
    // child larger than its parent lands left of or above it.
    int x = parent.getX() + ((parent.getWidth() - width) / 2);
    int y = parent.getY() + ((parent.getHeight() - height) / 2);
    child.setLocation(x, y);
  }

  // sets the displayed mnemonic index, ignoring any failure
  public static void setDisplayedMnemonicIndex(AbstractButton button, int index)
  {
    try
    {
      // An out-of-range index makes this throw; the catch leaves the button's label as it was.
      button.setDisplayedMnemonicIndex(index);
    }
    catch (Throwable t)
    {
      // ignore
    }
  }
}
