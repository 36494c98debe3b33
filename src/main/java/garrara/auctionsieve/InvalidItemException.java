package garrara.auctionsieve;

/**
 * InvalidItemException indicates that the item is an invalid item
 */
public class InvalidItemException extends Exception {
}
