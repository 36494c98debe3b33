/*
 * Callback for receiving an updated count as a single int.
 */
package garrara.auctionsieve;

public interface CountListener {
  public void updateCount(int count);
}
