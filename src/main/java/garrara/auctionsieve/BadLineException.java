/*
 * Checked exception that carries only the message passed to its constructor.
 */
package garrara.auctionsieve;

public class BadLineException extends Exception {  public BadLineException(String s) {super(s);}
}
