package garrara.auctionsieve;

/**
 * NullProxy is the default implementation of proxy for when there is no proxy.
 */
public class NullProxy extends Proxy {

    public void setProxyProperties()
    {
        // Only proxySet is changed; any other proxy properties stay as they were.
        System.getProperties().setProperty("proxySet", "false");
    }

}
