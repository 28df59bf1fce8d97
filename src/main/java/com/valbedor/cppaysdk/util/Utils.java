/*
 * Static helpers shared across the SDK: resource lookup by name, result reporting,
 * SharedPreferences access and the request/response envelope. loadConfig fills
 * CPGlobalInfo.configId and publicKey from an encrypted merchant config cached in the "config"
 * preferences, seeding that cache from an asset on first use. buildRequestSign uses those values
 * and a fresh session key, kept in the static sessionKey, to pack an outgoing message.
 * checkResponse decrypts the reply with that same key, so a response must be checked before the
 * next request is signed.
 */
package com.valbedor.cppaysdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;

import com.valbedor.cppaysdk.global.AsyGlobalInfo;
import com.valbedor.cppaysdk.global.CPGlobalInfo;
import com.valbedor.cppaysdk.global.ResultInfo;
import com.valbedor.cppaysdk.other.Base64Util;
import com.valbedor.cppaysdk.other.DesUtil;
import com.valbedor.cppaysdk.other.DigestUtil;
import com.valbedor.cppaysdk.other.HttpTask;
import com.valbedor.cppaysdk.other.RsaCipher;
import com.valbedor.cppaysdk.xml.XMLData;
import com.valbedor.cppaysdk.xml.XMLParser;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Random;

public class Utils {

	public static String packageName = "";

	public static String payResult = "";
	
	/**
	 * Holds the last result recorded by returnResult or showDialogNoExit; read through
	 * getResultInfo.
	 */
	public static ResultInfo resultInfo;
	
	public static String defaultKey = "";
	
	public static boolean debugFlag = true;
	
	/**
	 * Set by buildRequestSign and read by checkResponse to decrypt the reply.
	 */
	public static byte[] sessionKey;
	
	/**
	 * Base64 text of the key that encrypts the merchant config stored in preferences; loadConfig
	 * and storeEncryptedConfig decode it before use.
	 */
	public static String des3Key = "aYJpfmV+ZX9ogmiIZXxleWV9ZYJlfmV8ZX5lgWV+ZX9ogWiDaIFpfmiGaXxpeWh6";
	
	/**
	 * Finishes the activity, then stores a ResultInfo with the given code and message. Order info
	 * is attached only when code is "0000" and orderInfo is non-null, through ResultInfo's static
	 * setter. code must not be null, since equals is called on it.
	 */
	public static void returnResult(Activity ctx, String code, String msg, String orderInfo) {
		ctx.finish();
		ResultInfo resultInfo=new ResultInfo();
		resultInfo.setRespCode(code);
		resultInfo.setRespDesc(msg);
		if (code.equals("0000")) {
			if (orderInfo != null) {
				ResultInfo.setOrderInfo(orderInfo);
			}
		}
		setResultInfo(resultInfo);
	}

	public static void showDialogNoExit(final Activity activity, final String code, final String message, final String provdMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setMessage(message);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				ResultInfo resultInfo=new ResultInfo();
				resultInfo.setRespCode(code);
				// A null or empty provdMsg falls back to the dialog text as the result
				// description.
				if (provdMsg == null || provdMsg.equals("")) {
					resultInfo.setRespDesc(message);
				} else {
					resultInfo.setRespDesc(provdMsg);
				}
				setResultInfo(resultInfo);
			}

		});
		builder.show();
	}
	
	public static void showDialogNoFinish(final Activity activity, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setMessage(message);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.show();
	}


	public static String getPayResult() {
		return payResult;
	}

	public static ResultInfo getResultInfo() {
		return resultInfo;
	}
	
	public static void setResultInfo(ResultInfo resultInfo) {
		Utils.resultInfo = resultInfo;
	}
	
	/**
	 * Appends ".R" so that getResourceId can form nested class names, e.g. "com.example.app"
	 * becomes "com.example.app.R".
	 */
	public static void setPackageName(String pkgName) {
		packageName = pkgName + ".R";
	}

	/**
	 * Reads an int field from the host's generated R classes by reflection. For pkgName
	 * "com.example.app.R", subClass "layout" and name "dialog_normal", it loads
	 * "com.example.app.R$layout" and parses that field's value. Returns -1 for any null argument
	 * or any lookup failure.
	 */
	public static int getResourceId(String pkgName, String subClass, String name) {
		if ((null == pkgName) || (null == subClass) || (null == name)) {
			return -1;
		} else {
			try {
				Class<?> localClass = Class.forName(pkgName + "$" + subClass);
				Object object = localClass.newInstance();
				return Integer.parseInt(localClass.getField(name).get(object).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public static HttpTask createHttpTask(String url, String content) {

		HttpTask instance = null;
		// Only pollState 0 yields a task, and that task has no listener; every other state returns
		// null.
		switch (AsyGlobalInfo.pollState) {
		case 0:
			instance = new HttpTask(null,url,content);
			break;
		}
		
		return instance;
	}

	/**
	 * Each of the 24 SecureRandom draws is reduced to its last decimal digit, e.g. a draw of
	 * 1234567 appends 7. The result becomes the session key text in buildRequestSign.
	 */
	public static String generateRandomDigits() {
		Random rand = new SecureRandom();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < 24; i++) {

			int rand_num = Math.abs(rand.nextInt()) % 10;
			sb.append(rand_num);

		}

		return sb.toString();
	}

	/**
	 * Drops every CR and LF, e.g. "ab\r\ncd" becomes "abcd". It is applied to Base64 output and to
	 * the config XML before parsing.
	 */
	public static String removeLineBreaks(String source) {
		String r = "";
		for (int i = 0; i < source.length(); i++) {
			if (source.charAt(i) != '\r' && source.charAt(i) != '\n') {
				r += source.charAt(i);
			}
		}
		return r;
	}

	public static void putConfig(Context ctx, String configFileName,
			String item, String value) {
		SharedPreferences share = ctx.getSharedPreferences(configFileName,
				Context.MODE_PRIVATE);
		if (share != null) {
			share.edit().putString(item, value).commit();
		}
	}

	public static void clearConfig(Context ctx, String configFileName,
			String item) {
		SharedPreferences share = ctx.getSharedPreferences(configFileName,
				Context.MODE_PRIVATE);
		if (share != null) {
			// Clearing stores an empty string instead of removing the key, and getConfig reads
			// that the same as a missing key.
			share.edit().putString(item, "").commit();
		}
	}

	public static String getConfig(Context ctx, String configFileName, String item) {
		String value = null;
		SharedPreferences share = ctx.getSharedPreferences(configFileName,
				Context.MODE_PRIVATE);
		if (share != null) {
			// Missing items come back as "", not null.
			value = share.getString(item, "");
		}
		return value;
	}

	public static String md5Hex(String message) {
		 char hexDigits[] = {'0', '1', '2', '3', '4', '5',
		 '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		 try {
		 MessageDigest  md = MessageDigest.getInstance("MD5");
		 md.update( message.getBytes());
		 byte[]  md5Byte = md.digest();
		 char[]  str = new  char[md5Byte.length * 2 ];
		 int  k = 0 ;
		 for ( int  i = 0 ; i <md5Byte.length; i++) {
		 byte  byte0 = md5Byte[i];
		 // Each byte becomes two lowercase hex digits, high nibble first. The & 0xf mask drops the
		 // sign bits added by promotion, e.g. byte 0xAB (-85) gives 'a' then 'b'.
		 str[k++] = hexDigits [byte0 >>> 4 & 0xf ];
		 str[k++] = hexDigits [byte0 & 0xf ];
		 }
		 return new  String(str);
		 }  catch  (Exception e) {
		 e.printStackTrace();
		 }
		 return null ;
	}

	/**
	 * The cache is seeded only while isExist is not "true". The asset XML is parsed with type 5,
	 * and both values are stored before the flag is set, so a failed read leaves the flag unset
	 * and the next call tries again.
	 */
	public static void loadConfig(Context ctx) {
		String isExist = getConfig(ctx,"config", "isExist");
		LogUtils.i("isExist=[" + isExist + "]");
		if (!"true".equals(isExist)) {
			try {
				InputStream is = ctx.getResources().getAssets().open("valbedor_config.xml");
				DataInputStream dis = new DataInputStream(is);
				byte[] b = new byte[dis.available()];
				dis.read(b);
				dis.close();
				is.close();
				String str = new String(b, "UTF-8");

				LogUtils.i("str=[" + str + "]");

				XMLParser parser = new XMLParser();
				try {
					parser.setParseType(5);
					parser.parse(new StringReader(removeLineBreaks(str)));
				} catch (Exception e) {
					e.printStackTrace();
				}

				XMLData.ConfigValues cv = parser.getTestProData();

				putConfig(ctx,"config", "TestValue", cv.getTestValue());
				putConfig(ctx,"config", "ProValue", cv.getProValue());
				putConfig(ctx,"config", "isExist", "true");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// isProduction picks which cached value is decrypted; each value is Base64 text of data
		// encrypted with des3Key.
		String keyValue = "";
		if (CPGlobalInfo.isProduction) {
			keyValue = getConfig(ctx, "config", "ProValue");
		} else {
			keyValue = getConfig(ctx, "config", "TestValue");
		}
		LogUtils.e("keyValue=[" + keyValue + "]");

		try {
			String des3decode = new String(desDecrypt(Base64Util.decode(keyValue, Base64.DEFAULT), Base64Util.decode(des3Key, Base64.DEFAULT)), "UTF-8");
			LogUtils.e("本地配置文件解密后内容des3decode=[" + des3decode + "]");

			XMLParser sp = new XMLParser();
			sp.setParseType(4);
			// Parse type 4 yields the merchant config, which supplies the configId and public key
			// the request envelope needs.
			sp.parse(new StringReader(des3decode));
			XMLData.MerchantConfig mc = sp.getPubKeyData();
			
			CPGlobalInfo.configId = mc.getConfigId();
			CPGlobalInfo.publicKey = mc.getFrontPubKey();
			
		} catch (Exception e) {
			// Any failure wipes all three entries and retries once if the cache had been in use.
			// The retry reads isExist as "" and so reloads from the asset; a second failure there
			// does not recurse again.
			e.printStackTrace();
			clearConfig(ctx, "config", "TestValue");
			clearConfig(ctx, "config", "ProValue");
			clearConfig(ctx, "config", "isExist");
			if ("true".equals(isExist)) {
				loadConfig(ctx);
			}
		}

	}

	// Builds "id|rsa(sessionKey)|des(xml)|hash(xml)", each part Base64 encoded
	public static String buildRequestSign(String xml) {
		// A new session key is drawn on every call and overwrites sessionKey, so checkResponse can
		// decrypt only the reply to the latest signed request.
		CPGlobalInfo.sessionKeyText = Utils.generateRandomDigits();
		sessionKey = CPGlobalInfo.sessionKeyText.getBytes();
		
		
		// publicKey is expected as Base64 text, which rsaEncryptToBase64 decodes before
		// encrypting. The DES part keeps its Base64 line breaks, while the RSA and hash parts have
		// them removed.
		return toBase64(CPGlobalInfo.configId) + "|"
				+ rsaEncryptToBase64(sessionKey, CPGlobalInfo.publicKey.getBytes()) + "|"
				+ desEncryptToBase64(xml, sessionKey) + "|" + hashToBase64(xml);
	}

	public static String toBase64(String src) {
		return Base64Util.encodeToString(src.getBytes(), Base64.DEFAULT);
	}

	public static String rsaEncryptToBase64(byte[] sessionKey, byte[] key) {
		byte[] bEncoded = null;
		try {
			bEncoded = RsaCipher.encrypt(sessionKey, Base64Util.decode(key, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return removeLineBreaks(Base64Util.encodeToString(bEncoded, Base64.DEFAULT));

	}

	public static String desEncryptToBase64(String text, byte[] key) {
		byte[] bytes = text.getBytes();
		try {
			bytes = DesUtil.encrypt(bytes, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Base64Util.encodeToString(bytes, Base64.DEFAULT);
	}

	public static String hashToBase64(String text) {
		return removeLineBreaks(Base64Util.encodeToString(DigestUtil.hash(text), Base64.DEFAULT));
	}

	// Response is "status|field|field"; status "0" carries an error, "1" carries encrypted data
	public static boolean checkResponse(String unpacked) {
		
		if (unpacked == null) {

			return false;
		}

		// split drops trailing empty strings, so "1|data|" yields two parts and is rejected.
		String[] unpackeds = unpacked.split("\\|");
		if (unpackeds.length != 3) {
			return false;
		}
		// Status "0" records the server's code and its Base64-decoded UTF-8 description, clears
		// netResult and returns false.
		if (unpackeds[0].equals("0")) {
			try {
				AsyGlobalInfo.respDesc = new String(Base64Util.decode(unpackeds[2], Base64.DEFAULT), "UTF-8");
				AsyGlobalInfo.respCode = unpackeds[1];
				AsyGlobalInfo.netResult = null;
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			// Status "1" decrypts the second field with the current sessionKey into netResult. Any
			// other status returns true and leaves netResult as it was.
			if (unpackeds[0].equals("1")) {
				try {
					AsyGlobalInfo.netResult = new String(desDecrypt(Base64Util.decode(unpackeds[1], Base64.DEFAULT), sessionKey), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}

		return true;
	}

	private static byte[] desDecrypt(byte[] desEncoded, byte[] sessionKey) {
		byte[] des = null;
		try {
			des = DesUtil.decrypt(desEncoded, sessionKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return des;
	}

	/**
	 * configFile is Base64 of the config XML. It is re-encrypted with des3Key, stored under the
	 * current environment's key and then parsed into CPGlobalInfo by loadConfig. If isExist is not
	 * yet "true", loadConfig first reseeds both values from the asset, replacing the value stored
	 * here.
	 */
	public static void storeEncryptedConfig(Activity activity, String configFile) {
		byte[] outputBytes = Base64Util.decode(configFile,
				Base64.DEFAULT);
		String configXml = new String(outputBytes);
		String des3encode = desEncryptToBase64(configXml.trim(), Base64Util.decode(des3Key, Base64.DEFAULT));
		
		if (CPGlobalInfo.isProduction) {
			clearConfig(activity, "config", "ProValue");
			putConfig(activity, "config", "ProValue", des3encode);
		} else {
			clearConfig(activity, "config", "TestValue");
			putConfig(activity, "config", "TestValue", des3encode);
		}
		loadConfig(activity);
		CPGlobalInfo.pendingConfig = null;
		CPGlobalInfo.pendingConfigHash = null;
	}
	
	public static String getHostIP(){
		
		String hostIp=null;
		try {
			Enumeration<NetworkInterface> nis=NetworkInterface.getNetworkInterfaces();
			InetAddress ia=null;
			// The hostIp check ends the outer loop once the inner loop has picked an address.
			while (hostIp == null && nis.hasMoreElements()) {
				NetworkInterface ni=nis.nextElement();
				Enumeration<InetAddress> ias=ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					ia=ias.nextElement();
					if(ia instanceof Inet6Address){
						continue;
					}
					String ip=ia.getHostAddress();
					if(!"127.0.0.1".equals(ip)){
						hostIp=ip;
						break;
					}
				}
			}
		} catch (SocketException e) {
			LogUtils.i("========SocketException=======");
			e.printStackTrace();
		}
		
		return hostIp;		
		
	}

}
