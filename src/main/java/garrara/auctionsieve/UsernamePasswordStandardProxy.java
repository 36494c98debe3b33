package garrara.auctionsieve;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Base64;

/** A StandardProxy that logs in to the proxy with the username and password from the options. */
public class UsernamePasswordStandardProxy extends StandardProxy {
	String username;
	String password;

	public UsernamePasswordStandardProxy() {
		super();
		username = AuctionSieveOptions.instance.username;
		password = AuctionSieveOptions.instance.password;
	}

	protected void setConnectionStuff(URLConnection urlc) throws IOException {
		String credentials = Base64.getEncoder().encodeToString((username + ":" + password).getBytes());
		urlc.setRequestProperty("Proxy-Authorization", "Basic " + credentials);
	}
}
