/*
 * Executes a GET with a fresh client over a single-connection manager and copies the status, body
 * bytes, content type and length into HttpData. Nested finally blocks close the response and then
 * the client, even when reading the body throws.
 */
package com.sydedex.chexingtong.net;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Sends one request and reads the whole reply into HttpData. IO errors are thrown as they come, so
 * Controller can retry or fail on them (SocketException, SocketTimeoutException, IOException).
 */
public class HttpConnection {
	/** 连接超时 */
	public static final int CONNECT_TIMEOUT = 10 * 1000;
	/** 读取超时 */
	public static final int SOCKET_TIMEOUT = 20 * 1000;

	/**
	 * The gate is plain http. Only "http" is registered, so the client never builds an SSL
	 * socket factory.
	 */
	private static final Registry<ConnectionSocketFactory> REGISTRY = RegistryBuilder
			.<ConnectionSocketFactory> create()
			.register("http", PlainConnectionSocketFactory.getSocketFactory())
			.build();

	/**
	 * The connect timeout bounds the TCP handshake. The socket timeout bounds each wait for data,
	 * not the whole transfer.
	 */
	private static final RequestConfig CONFIG = RequestConfig.custom()
			.setConnectTimeout(CONNECT_TIMEOUT)
			.setSocketTimeout(SOCKET_TIMEOUT).build();

	public static HttpData getRequest(HttpGet getMethod)
			throws ClientProtocolException, IOException {
		// One client per request: Controller runs three workers, and each call closes its own
		// connection when done.
		CloseableHttpClient client = HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(REGISTRY))
				.setDefaultRequestConfig(CONFIG).build();
		try {
			CloseableHttpResponse response = client.execute(getMethod);
			try {
				HttpData data = new HttpData();
				// The status is stored as text, so 200 becomes "200". The body is read whatever
				// the status, so error replies keep their bodies too.
				data.setStatusCode(String.valueOf(response.getStatusLine()
						.getStatusCode()));
				HttpEntity entity = response.getEntity();
				// With no entity, the byte array, type and length stay unset on the returned
				// HttpData.
				if (entity != null) {
					// The whole body is read into memory here, before the response closes and its
					// stream becomes unreadable.
					data.setByteArray(EntityUtils.toByteArray(entity));
					if (entity.getContentType() != null) {
						data.setHttptype(entity.getContentType().getValue());
					}
					// getContentLength gives -1 when the length is unknown, as with chunked
					// replies, so this field can hold "-1".
					data.setHttplength(String.valueOf(entity.getContentLength()));
				}
				return data;
			} finally {
				response.close();
			}
		} finally {
			// Runs after response.close(), so the connection is released before the client shuts
			// down.
			client.close();
		}
	}
}
