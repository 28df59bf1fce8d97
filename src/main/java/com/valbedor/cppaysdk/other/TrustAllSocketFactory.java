/*
 * Apache HttpClient SSLSocketFactory subclass whose sockets come from its own SSLContext rather
 * than from the superclass. That context is initialized with null key managers, trust managers and
 * random source, so JSSE falls back to the installed defaults. Both createSocket overloads draw
 * from it.
 */
package com.valbedor.cppaysdk.other;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https工厂
 */
public class TrustAllSocketFactory extends SSLSocketFactory {
	SSLContext sslContext;

	public TrustAllSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		sslContext = SSLContext.getInstance("SSL");
		// 使用系统默认的证书校验
		sslContext.init(null, null, null);
	}

	/**
	 * Layers TLS over an already connected socket. autoClose decides whether closing the TLS
	 * socket also closes the underlying one.
	 */
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
