/*
 * Builds one Apache HttpClient on first use and hands that same instance to every later caller.
 * The synchronized getter ensures that concurrent first calls build only one client. Connections
 * come from a pool, with limits on how long a request waits to connect, for a pooled connection,
 * and for data.
 */
package org.fenvedor.library.http;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

/**
 * One client shared by every HttpHelper. It speaks plain http only and asks the JVM's proxy
 * setting (http.proxyHost, http.proxyPort, http.nonProxyHosts) on each request.
 */
public class HttpClientFactory
{
	/**
	 * Milliseconds, used both for opening a socket and for waiting for a free pooled connection.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	/**
	 * Milliseconds of silence allowed while reading a response before the read fails.
	 */
	private static final int READ_TIMEOUT = 30000;

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient()
	{
		if (httpClient == null)
		{
			Registry<ConnectionSocketFactory> registry = RegistryBuilder
					.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.build();
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					registry);
			// At most 10 connections to one route at a time. Further requests wait up to
			// CONNECT_TIMEOUT for one to free up.
			manager.setDefaultMaxPerRoute(10);
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(CONNECT_TIMEOUT)
					.setConnectionRequestTimeout(CONNECT_TIMEOUT)
					.setSocketTimeout(READ_TIMEOUT).build();
			httpClient = HttpClients.custom().setConnectionManager(manager)
					.setDefaultRequestConfig(config)
					.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()))
					.build();
		}
		// After the first call this returns the cached client; no later setting change rebuilds
		// it.
		return httpClient;
	}
}
