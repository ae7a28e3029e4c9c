// Stand-in server main (test support, not the app): HTTPS on 127.0.0.1:443 (key in stubs/server/standin.p12) and
// HTTP on 127.0.0.1:80, routed by the Host header: the MWS endpoint hosts and images.standin.example go to the MWS
// stand-in, every other host to the maker's backend stand-in. Paths are relative to the repository root.
// The ports are the JVM's: when a second class loader (e.g. another Robolectric sandbox) loads these classes,
// start() sees the running servers through the system properties and reset() reaches their seed.
package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	static final Set<String> MWS_HOSTS = Set.of("mws.amazonservices.com", "mws-eu.amazonservices.com", "mws.amazonservices.in",
			"mws.amazonservices.jp", "mws.amazonservices.com.cn", "images.standin.example");
	private static final String RESET = "standin.reset";

	public static synchronized void start() {
		if (System.getProperties().get(RESET) != null) return;
		try {
			MwsStandIn.reset();
			HttpHandler mws = new MwsStandIn(), backend = new BackendStandIn();
			HttpHandler router = ex -> {
				String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
				(MWS_HOSTS.contains(host) ? mws : backend).handle(ex);
			};
			ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "stand-in");
				t.setDaemon(true);
				return t;
			});
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("stubs/server/standin.p12")) {
				ks.load(in, "standin".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "standin".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
			for (HttpServer server : new HttpServer[] {s, h}) {
				server.createContext("/", router);
				server.setExecutor(pool);
				server.start();
			}
			System.getProperties().put(RESET, (Runnable) () -> {
				MwsStandIn.reset();
				BackendStandIn.reset();
			});
		} catch (Exception e) {
			throw new IllegalStateException("The stand-in servers cannot start", e);
		}
	}

	public static synchronized void reset() {
		Runnable running = (Runnable) System.getProperties().get(RESET);
		if (running != null) running.run();
		else {
			MwsStandIn.reset();
			BackendStandIn.reset();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Stand-ins listening on https://127.0.0.1:443 and http://127.0.0.1:80");
		Thread.currentThread().join();
	}
}
