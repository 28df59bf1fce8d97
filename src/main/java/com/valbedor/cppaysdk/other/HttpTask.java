/*
 * Posts a text body to one URL with Apache HttpClient and leaves the outcome in shared
 * AsyGlobalInfo fields, not in the return value. doInBackground reads the session id and cookie
 * from AsyGlobalInfo and stores a non-empty reply in netResult. It then saves the server's
 * JSESSIONID cookie back for the next request. A failed or empty reply clears netResult and
 * currentRequest, while errors outside the request itself are rethrown to BaseTask.call, which
 * reports them through the listener.
 */
package com.valbedor.cppaysdk.other;

import com.valbedor.cppaysdk.global.AsyGlobalInfo;
import com.valbedor.cppaysdk.util.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpTask extends BaseTask {
	private String url, body;

	public HttpTask(TaskListener listener, String url, String body) {
		super(listener);
		this.url = url;
		this.body = body;
		this.resultFlag = false;
	}

	@Override
	public Integer doInBackground() {
		// Cleared first so that a reply left over from an earlier request is not read as this
		// one's.
		AsyGlobalInfo.netResult = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			// A new client and connection manager are built on every call, so the cookies scanned
			// below come only from this exchange.
			HttpClient client = new DefaultHttpClient(ccm, params);
			// Both timeouts are in milliseconds, so 90000 is 90 seconds.
			client.getParams().setIntParameter("http.connection.timeout", 90000);
			client.getParams().setIntParameter("http.socket.timeout", 90000);
			client.getParams().setIntParameter("http.socket.buffer-size", 4096);

			HttpPost post = new HttpPost(this.url.trim());

			// Both headers come from AsyGlobalInfo; sessionCookie holds the value saved by the
			// cookie loop of the previous call.
			post.setHeader("sessionId", AsyGlobalInfo.sessionId);
			post.setHeader("cookie", AsyGlobalInfo.sessionCookie);

			RequestBody requestBody = new RequestBody();

			requestBody.text = this.body;
			requestBody.charset = "utf-8";

			EntityTemplate et = new EntityTemplate(requestBody);

			post.setEntity(et);

			// BasicResponseHandler returns the body as a string and throws for status 300 or
			// higher, which lands in the catch below.
			final BasicResponseHandler handler = new BasicResponseHandler();

			try {

				String respContent = client.execute(post, handler);
				LogUtils.i("HttpTask respContent=[" + respContent + "]");

				if (respContent != null && !respContent.equals("")) {

					AsyGlobalInfo.netResult = respContent;

				} else {
					AsyGlobalInfo.netResult = null;
					AsyGlobalInfo.currentRequest = null;
				}

			} catch (Exception e) {
				AsyGlobalInfo.netResult = null;
				AsyGlobalInfo.currentRequest = null;

				e.printStackTrace();

			}

			// This runs even when the request threw. The first JSESSIONID found is stored as
			// "JSESSIONID=<value>" for the cookie header of the next request.
			List<Cookie> cs = ((AbstractHttpClient) client).getCookieStore()
					.getCookies();
			for (int i = 0; i < cs.size(); i++) {

				if ("JSESSIONID".equals(cs.get(i).getName())) {
					AsyGlobalInfo.sessionCookie = "JSESSIONID"
							+ "="
							+ cs.get(i).getValue();
					break;
				}

			}

		} catch (Throwable e1) {
			// The declared return type only lets this throw statement compile; rethrow throws e1
			// itself, so BaseTask.call sees the original error.
			throw rethrow(e1);
		}

		return 0;
	}

	// Rethrows any exception unchanged, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Supplies the POST entity's bytes; HttpClient calls writeTo when it sends the request.
	 */
	class RequestBody implements ContentProducer {
		public String text;
		public String charset;

		@Override
		public void writeTo(OutputStream stream) throws IOException {
			DataOutputStream dos;
			dos = new DataOutputStream(stream);
			dos.write(text.getBytes());
			dos.flush();
		}
	}

}
