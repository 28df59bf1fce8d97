/*
 * Stand-in for the SDK's payment server (stubs/): the real server can't be had. It listens on
 * 127.0.0.1 and speaks the protocol that the client code defines: a request body
 * "B64(configId)|B64(RSA(sessionKey))|B64(3DES(xml, sessionKey))|B64(hash(xml))", an answer
 * "1|B64(3DES(xml, sessionKey))|B64(hash(xml))" or the error frame "0|code|B64(desc)".
 * It holds the private key of the config shipped in src/main/assets (front-private-key.txt
 * beside this folder) and, when started with a config id of its own, a key pair made at start,
 * which it pushes in the Init answer to clients under another config. Orders are kept in memory.
 */
package com.valbedor.payserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PayServer {
	/** The ids of the test and production configs shipped in src/main/assets/valbedor_config.xml. */
	public static final String TEST_CONFIG_ID = "TEST0001", PRO_CONFIG_ID = "PROD0001";
	/** The fields an order must carry; the signed order info repeats them. */
	private static final String[] ORDER_FIELDS = { "MerId", "MerOrderNo", "OrderAmt" };

	/** Each request read, as "application@configId". */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final Map<String, PrivateKey> keys = new ConcurrentHashMap<>();
	private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
	private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 1000000000L);
	private final HttpServer http;
	private String pushId, pushConfig;

	public PayServer(int port) throws Exception {
		this(port, null);
	}

	public PayServer(int port, String pushConfigId) throws Exception {
		File keyFile = new File(System.getProperty("basedir", "."), "stubs/server/front-private-key.txt");
		PrivateKey shipped = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
				Base64.getMimeDecoder().decode(Files.readAllBytes(keyFile.toPath()))));
		keys.put(TEST_CONFIG_ID, shipped);
		keys.put(PRO_CONFIG_ID, shipped);
		if (pushConfigId != null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair pair = generator.generateKeyPair();
			String pub = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
			String config = "<config id=\"" + pushConfigId + "\"><umsPinPubKey>" + pub + "</umsPinPubKey><frontPubKey>"
					+ pub + "</frontPubKey></config>";
			keys.put(pushConfigId, pair.getPrivate());
			pushId = pushConfigId;
			pushConfig = Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/PayWeb";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] answer = frame(exchange.getRequestURI().getPath(), body).getBytes(StandardCharsets.UTF_8);
		String cookie = exchange.getRequestHeaders().getFirst("cookie");
		if (cookie == null || !cookie.startsWith("JSESSIONID=")) {
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
		}
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private String frame(String path, String body) {
		String[] fields = body.split("\\|");
		if (fields.length != 4) {
			return error("9901", "请求报文格式错误");
		}
		String configId = new String(b64(fields[0]), StandardCharsets.UTF_8);
		PrivateKey key = keys.get(configId);
		if (key == null) {
			return error("9902", "未知的配置" + configId);
		}
		byte[] sessionKey;
		String xml;
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, key);
			sessionKey = rsa.doFinal(b64(fields[1]));
			xml = new String(des(Cipher.DECRYPT_MODE, sessionKey, b64(fields[2])), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return error("9903", "请求报文无法解密");
		}
		if (!Arrays.equals(hash(xml), b64(fields[3]))) {
			return error("9904", "请求报文摘要不符");
		}
		try {
			Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			requests.add(request.getAttribute("application") + "@" + configId);
			String reply = answer(path, configId, request);
			return "1|" + Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, sessionKey,
					reply.getBytes(StandardCharsets.UTF_8))) + "|" + Base64.getEncoder().encodeToString(hash(reply));
		} catch (Exception e) {
			return error("9905", "请求报文无法解析");
		}
	}

	/** The answer XML to one request, computed from it. */
	protected String answer(String path, String configId, Element request) throws Exception {
		String application = request.getAttribute("application");
		boolean signPath = path.endsWith("/mController!inlet.ac");
		if (application.equals("Init.Req") && !signPath) {
			String xml = "<CpPay application=\"Init.Rsp\" pluginSerialNo=\"PS" + sequence.incrementAndGet() + "\">"
					+ result("0000", "初始化成功") + "<merchantId>" + text(request, "merchantId") + "</merchantId>";
			if (pushConfig != null && !pushId.equals(configId)) {
				xml += "<configFile>" + pushConfig + "</configFile><configFileHash>"
						+ md5Hex(pushConfig + request.getAttribute("terminalPhysicalNo")) + "</configFileHash>";
			}
			return xml + "</CpPay>";
		} else if (application.equals("MPOrder.Req") && !signPath) {
			JSONObject order = JSON.parseObject(new String(b64(text(request, "orderInfo")), StandardCharsets.UTF_8));
			for (String field : ORDER_FIELDS) {
				if (order.getString(field) == null || order.getString(field).isEmpty()) {
					return reply("MPOrder.Rsp", result("1001", field + "为空"));
				}
			}
			if (!order.getString("OrderAmt").matches("\\d+")) {
				return reply("MPOrder.Rsp", result("1002", "OrderAmt不是数字"));
			}
			String tn = String.format("%021d", sequence.incrementAndGet());
			orders.put(tn, order);
			return reply("MPOrder.Rsp", result("0000", "订单验证成功") + "<payMode>UPPay</payMode><tn>" + tn + "</tn>");
		} else if (application.equals("MUPSign.Req") && signPath) {
			String tn = text(request, "TN");
			JSONObject order = orders.get(tn);
			if (order == null) {
				return reply("MUPSign.Rsp", result("1003", "交易流水号不存在"));
			}
			JSONObject signed = new JSONObject();
			for (String field : ORDER_FIELDS) {
				signed.put(field, order.getString(field));
			}
			signed.put("TN", tn);
			signed.put("Status", "paid");
			return reply("MUPSign.Rsp", result("0000", "签名成功") + "<orderInfo>" + Base64.getEncoder()
					.encodeToString(signed.toJSONString().getBytes(StandardCharsets.UTF_8)) + "</orderInfo>");
		}
		return reply("Error.Rsp", result("1004", "不支持的请求" + application + "@" + path));
	}

	private static String reply(String application, String content) {
		return "<CpPay application=\"" + application + "\">" + content + "</CpPay>";
	}

	private static String result(String code, String desc) {
		return "<respCode>" + code + "</respCode><respDesc>" + desc + "</respDesc>";
	}

	private static String text(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	private static String error(String code, String desc) {
		return "0|" + code + "|" + Base64.getEncoder().encodeToString(desc.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] b64(String text) {
		return Base64.getMimeDecoder().decode(text);
	}

	private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 24), "DESede"));
		return cipher.doFinal(data);
	}

	private static byte[] hash(String xml) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(xml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5Hex(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
	}
}
