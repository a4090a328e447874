/*
 * Builds one shared Apache HttpClient on first use, with fixed timeouts, and hands the same
 * instance to every later caller. For https, HttpsSocketFactory opens a plain socket, connects it,
 * wraps it in TLS from the platform's default factory with server name checking, and finishes the
 * handshake before the client sends anything. The client is never rebuilt, so changes to the
 * timeout constants only take effect before the first call.
 */
package com.zalteno.cps;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * The one HttpClient that carries the platform (HttpSync) and web service (WebService) calls.
 */
public class StreamsHttpClient {

	/**
	 * In milliseconds; it bounds both the TCP connect and the wait for a pooled connection.
	 */
	public static final int CONNECT_TIMEOUT = 30 * 1000;
	/**
	 * In milliseconds; it is set both per request and as the default socket read timeout.
	 */
	public static final int SOCKET_TIMEOUT = 60 * 1000;

	private static HttpClient _http_client = null;

	/**
	 * Synchronized so that two threads making the first call at once still build only one client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (_http_client == null) {
			RequestConfig request_config = RequestConfig.custom()
					.setConnectTimeout(CONNECT_TIMEOUT)
					.setConnectionRequestTimeout(CONNECT_TIMEOUT)
					.setSocketTimeout(SOCKET_TIMEOUT)
					.build();
			// The https sockets are made here: the platform's own org.apache.http.conn.ssl
			// classes stand in the way of httpclient's SSLConnectionSocketFactory.
			_http_client = HttpClientBuilder.create()
					.setDefaultRequestConfig(request_config)
					.setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(SOCKET_TIMEOUT).build())
					.setSSLSocketFactory(new HttpsSocketFactory())
					.build();
		}
		return _http_client;
	}

	/**
	 * TLS over the platform's default SSLSocketFactory, checking the server name.
	 */
	private static class HttpsSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext aContext) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int aConnectTimeout, Socket aSocket, HttpHost aHost, InetSocketAddress aRemoteAddress,
				InetSocketAddress aLocalAddress, HttpContext aContext) throws IOException {
			Socket socket = (aSocket != null) ? aSocket : createSocket(aContext);
			if (aLocalAddress != null) {
				socket.bind(aLocalAddress);
			}
			socket.connect(aRemoteAddress, aConnectTimeout);
			// The host name, not the resolved address, is passed so the certificate is matched
			// against the name the caller asked for.
			return createLayeredSocket(socket, aHost.getHostName(), aRemoteAddress.getPort(), aContext);
		}

		@Override
		public Socket createLayeredSocket(Socket aSocket, String aTarget, int aPort, HttpContext aContext) throws IOException {
			// The last argument, true, makes closing the TLS socket also close the plain socket
			// beneath it.
			SSLSocket ssl_socket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(aSocket, aTarget, aPort, true);
			SSLParameters ssl_parameters = ssl_socket.getSSLParameters();
			// An SSLSocket does not check the certificate's host name unless this is set.
			ssl_parameters.setEndpointIdentificationAlgorithm("HTTPS");
			ssl_socket.setSSLParameters(ssl_parameters);
			// The handshake runs here, so a bad certificate or name mismatch throws from
			// connectSocket before any request is written.
			ssl_socket.startHandshake();
			return ssl_socket;
		}
	}
}
