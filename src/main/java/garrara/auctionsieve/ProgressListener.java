/*
 * A callback for an int progress value; Proxy.getRawFile passes the running byte count.
 */
package garrara.auctionsieve;

public interface ProgressListener {
    void update(int value);
}
