/*
 * Wraps another Comparator and reverses its order by calling it with the two arguments swapped.
 */
package garrara.auctionsieve;

import java.util.Comparator;

public class ReverseComparator implements Comparator {

    private Comparator comparator;

    public ReverseComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    public int compare(Object a, Object b) {
        return comparator.compare(b, a);
    }
}
