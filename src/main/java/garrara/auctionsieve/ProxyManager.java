/*
 * A lazily created singleton that picks a Proxy from AuctionSieveOptions on every call and
 * forwards fetches to it. A page fetch that fails before the first sieve exists may ask the user
 * for proxy details and then try once more.
 */
package garrara.auctionsieve;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public class ProxyManager {
    private static ProxyManager instance;
    public boolean useJavascript;

    private ProxyManager() {
    }

    public static void initialise() {
        // Replaces any existing instance, which resets useJavascript to false.
        instance = new ProxyManager();
    }

    public static ProxyManager instance() {
        if (instance == null) {
            initialise();
        }
        return instance;
    }

    public File getRawFile(String urlString, String fileName, ProgressListener progressListener) throws IOException {
        return getProxy().getRawFile(urlString, fileName, progressListener);
    }

    public String getRawHtml(String url) throws IOException {
        try {
            return getProxy().getRawHtml(url);
        } catch (IOException ioe) {
            // Retries only once, and only when beforeFirstSieveCreation holds and the user agrees;
            // getProxy runs again so the options are read afresh, and a second failure propagates.
            if (AuctionSieve.beforeFirstSieveCreation() && handlePossibleProxySetup()) {
                return getProxy().getRawHtml(url);
            }
            throw ioe;
        }
    }

    private Proxy getProxy() {
        Proxy proxy;
        AuctionSieveOptions options = AuctionSieveOptions.instance;
        if (options.useProxy) {
            // With a proxy enabled, a non-empty username selects the username-and-password proxy;
            // with proxying off, NullProxy is used.
            if (options.username.length() > 0) {
                proxy = new UsernamePasswordStandardProxy();
            } else {
                proxy = new StandardProxy();
            }
        } else {
            proxy = new NullProxy();
        }
        return proxy;
    }

    private boolean handlePossibleProxySetup() {
        int answer = JOptionPane.showConfirmDialog(null, "Error connecting to the internet. If you're at work you may be behind a firewall. Do you want to set up proxy details?", "Network error", JOptionPane.YES_NO_OPTION);
        // Yes opens the proxy section of OptionsDialog and returns true; any other answer,
        // including closing the dialog, returns false.
        if (answer == JOptionPane.YES_OPTION) {
            new OptionsDialog().showProxy();
            return true;
        }
        return false;
    }
}
