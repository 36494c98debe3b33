/*
 * Copies the proxy host, port and SOCKS choice from the options when constructed. It later writes
 * them into the JVM-wide system properties as either SOCKS or HTTP settings.
 */
package garrara.auctionsieve;

import java.util.Properties;

public class StandardProxy extends Proxy {
	String host;
	String port;
	boolean useSocks;

	public StandardProxy() {
		super();
		host = AuctionSieveOptions.instance.proxyHost;
		port = AuctionSieveOptions.instance.proxyPort;
		useSocks = AuctionSieveOptions.instance.useSocksProxy;
	}

	public void setProxyProperties() {
		Properties sysProperties = System.getProperties();
		sysProperties.setProperty("proxySet", "true");
		// Each branch clears the other kind's keys, so only one proxy type stays set in the JVM at
		// a time. Options changed after construction need a new instance to take effect.
		if (useSocks) {
			sysProperties.remove("proxyHost");
			sysProperties.remove("proxyPort");
			sysProperties.remove("http.proxyHost");
			sysProperties.remove("http.proxyPort");
			sysProperties.setProperty("socksProxyHost", host);
			sysProperties.setProperty("socksProxyPort", port);
		} else {
			sysProperties.remove("socksProxyHost");  
			sysProperties.remove("socksProxyPort");             
			sysProperties.setProperty("proxyHost", host);
			sysProperties.setProperty("proxyPort", port);
			sysProperties.setProperty("http.proxyHost", host);
			sysProperties.setProperty("http.proxyPort", port);
		}
	}
}
