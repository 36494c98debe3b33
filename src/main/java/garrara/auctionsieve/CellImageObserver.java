/*
 * Grows or shrinks a table row to an image's height as frames or the full image arrive, and asks
 * for more updates until loading completes or is aborted.
 */
package garrara.auctionsieve;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.JTable;

public class CellImageObserver implements ImageObserver {
  JTable table;
  int row;

  CellImageObserver(JTable table, int row) {
    this.table = table;
    this.row = row;
  }

  public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
    if((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
      table.setRowHeight(row, height);
    }

    return (infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0;
  }
}
