/*
 * Stand-in for the airline's back-end web services: one small HTTP server on this machine that answers each call
 * the app makes, computed from the request and the small data files in stubs/data (never a canned reply).
 * The app reaches it through the `cimobile.server` setting. Start: java -cp target/classes backend.BackendServer [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	/** One back-end service: answers the requests sent to its path. */
	public interface Service {
		String path();

		Reply handle(Request request) throws IOException;
	}

	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> query = new LinkedHashMap<>();
		public final Map<String, String> headers = new LinkedHashMap<>();
		public final String body;

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			String raw_query = exchange.getRequestURI().getRawQuery();
			if (raw_query != null) {
				for (String pair : raw_query.split("&")) {
					int eq = pair.indexOf('=');
					query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
			exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
			body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		}

		public String header(String name) {
			return headers.get(name.toLowerCase());
		}

		/** The SOAP operation: the op query parameter, else the SOAPAction header's last segment, else the body's first element. */
		public String operation() {
			String op = query.get("op");
			if (op == null && header("SOAPAction") != null) {
				op = header("SOAPAction").replace("\"", "");
				op = op.substring(op.lastIndexOf('/') + 1);
			}
			if (op == null) {
				Matcher m = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)").matcher(body);
				op = m.find() ? m.group(1) : "";
			}
			return op;
		}

		/** Text of the first element with this local name in the body, unescaped, or null. */
		public String field(String name) {
			return Xml.field(body, name);
		}
	}

	public static class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply text(String contentType, String text) {
			return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply json(String text) {
			return text("application/json; charset=utf-8", text);
		}

		public static Reply xml(String text) {
			return text("text/xml; charset=utf-8", text);
		}
	}

	private final File _dataDir;
	private final List<Service> _services = new ArrayList<>();
	private HttpServer _server;

	public BackendServer(File dataDir) {
		_dataDir = dataDir;
		_services.add(new CimobileFiles(this));
		// each back-end service of a later area registers here
		_services.add(new EmenuMealService(this));
		_services.add(new EShopService(this));
		_services.add(new MobileCheckIn(this));
		for (String path : BookingService.PATHS) _services.add(new BookingService(this, path));
		_services.add(new FlightInfoService(this));
		_services.add(new TimetableStations(this)); _services.add(new TimetableInfo(this)); _services.add(new MyTravel(this));
		_services.add(new MemberDfps(this));
		_services.add(new MemberEmail(this));
	}

	public File dataFile(String name) {
		return new File(_dataDir, name);
	}

	public String data(String name) throws IOException {
		return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
	}

	/** Rows of a tab-separated data file, the first line naming the columns. */
	public List<Map<String, String>> table(String name) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		String[] columns = null;
		for (String line : data(name).split("\r?\n")) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (columns == null) {
				columns = cells;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < columns.length; i++) {
				row.put(columns[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	public BackendServer start(int port) throws IOException {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this::dispatch);
		_server.start();
		return this;
	}

	public int port() {
		return _server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		_server.stop(0);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange);
			Service service = null;
			for (Service s : _services) {
				boolean matches = request.path.equalsIgnoreCase(s.path()) || request.path.startsWith(s.path() + "/");
				if (matches && (service == null || s.path().length() > service.path().length())) {
					service = s;
				}
			}
			reply = service == null ? new Reply(404, "text/plain", ("no service at " + request.path).getBytes())
					: service.handle(request);
		} catch (Exception e) {
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer server = new BackendServer(new File(System.getProperty("backend.data", "stubs/data"))).start(port);
		System.out.println("back-end replacement at " + server.baseUrl() + " (run the app with -Dcimobile.server=" + server.baseUrl() + ")");
	}
}
