/*
 * Pairs a word with a weight defaulting to NORMAL; THE_REST is a shared instance labelled "Not
 * categorised".
 */
package garrara.auctionsieve;

public class CatchWord
{
	
	public static final CatchWord THE_REST = new CatchWord();
	static {
		THE_REST.word = "Not categorised";
	}
	
	String word;
	Weight weight = Weight.NORMAL;
	
	public String toString() {
		return word;
	}
	
}
