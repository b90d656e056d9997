/*
 * Builds an Apache HttpClient with a thread-safe connection pool, HTTP/1.1, UTF-8 content and
 * fixed time-outs. Plain sockets are registered for http on port 80 and the nested socket factory
 * for https on 443. That factory takes its sockets from its own TLS SSLContext, set up in its
 * constructor, instead of from the superclass. If any step of building throws, a default client is
 * returned, so callers get a client either way.
 */
package com.file;

import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Makes the HTTP client for the app's calls: http and https, where https accepts the server's own certificate.
 */
public class MySSLwebControl {

	public static HttpClient getNewHttpClient() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// A KeyStore must be loaded before use; null input creates an empty store for the
			// superclass constructor.
			trustStore.load(null, null);
			SSLSocketFactory sf = new TrustAllSSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// The connection must open within 10 s, and a read waits at most 20 s for data.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 20000);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			// The thread-safe manager lets one client serve requests from several threads at once.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// This fallback has none of the parameters or the https scheme set above.
			return new DefaultHttpClient();
		}
	}

	private static class TrustAllSSLSocketFactory extends SSLSocketFactory {
		private final SSLContext sslContext = SSLContext.getInstance("TLS");

		TrustAllSSLSocketFactory(KeyStore truststore) throws Exception {
			super(truststore);
			TrustManager tm = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			// Null key managers and a null SecureRandom make the context use its defaults for
			// both.
			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws java.io.IOException {
			// Wraps an already connected plain socket in TLS, as HttpClient does when tunnelling
			// https through a proxy.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws java.io.IOException {
			// Returns an unconnected socket that HttpClient connects itself.
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
