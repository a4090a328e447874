/*
 * Part of the back-end stand-in (see BackendServer): the static JSON files the app reads, served from stubs/data:
 * the version check (check_version.json) and the mobile-web hide-header list (mobile_app_js_android.json).
 */
package backend;

import java.io.IOException;

class CimobileFiles implements BackendServer.Service {

	private final BackendServer _server;

	CimobileFiles(BackendServer server) {
		_server = server;
	}

	@Override
	public String path() {
		return "";
	}

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws IOException {
		String name = request.path.substring(request.path.lastIndexOf('/') + 1);
		if (!name.endsWith(".json") || !_server.dataFile(name).isFile()) {
			return new BackendServer.Reply(404, "text/plain", ("no file " + request.path).getBytes());
		}
		return BackendServer.Reply.json(_server.data(name));
	}
}
