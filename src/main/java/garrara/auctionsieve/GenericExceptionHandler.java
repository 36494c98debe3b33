package garrara.auctionsieve;

/**
 * Shows exceptions that escape AWT event handlers; named by the sun.awt.exception.handler property.
 */
public class GenericExceptionHandler {
  public void handle(Throwable t) {
    AuctionSieve.showGenericExceptionMessage(t);
  }
}
