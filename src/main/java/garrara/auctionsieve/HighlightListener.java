package garrara.auctionsieve;

/**
 * Told the text selected in a title, e.g. so matching auctions can be shown.
 */
public interface HighlightListener {
  public void highlightChanged(String newHighlight);
}
