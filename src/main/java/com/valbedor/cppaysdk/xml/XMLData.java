/*
 * Holds the plain value holders that the XML response parser fills: a result code and description,
 * merchant key settings, a test/production value pair, plugin configuration data and order payment
 * data. The holders are non-static inner classes, so each one must be created through an XMLData
 * instance, as in xmlData.new XmlResult(). The parser keeps one such instance and hands the filled
 * holders back through its getters.
 */
package com.valbedor.cppaysdk.xml;

import java.io.Serializable;

public class XMLData implements Serializable
{
	private static final long	serialVersionUID	= -5334496759597263324L;

	/**
	 * Response status pair; both fields stay null until a respCode or respDesc element is parsed.
	 */
	public class XmlResult
	{
		// private class member
		private String	respCode;
		private String	respDesc;

		public String getRespCode()
		{
			return respCode;
		}

		public void setRespCode(String respCode)
		{
			this.respCode = respCode;
		}

		public String getRespDesc()
		{
			return respDesc;
		}

		public void setRespDesc(String respDesc)
		{
			this.respDesc = respDesc;
		}
	}

	/**
	 * Key settings read from a config element: configId comes from that element's first attribute
	 * and the two keys from child element text. All three fields are null until set.
	 */
	public class MerchantConfig
	{
		private String	configId;
		private String	umsPinPubKey;
		private String	frontPubKey;

		public String getConfigId()
		{
			return configId;
		}

		public void setConfigId(String configId)
		{
			this.configId = configId;
		}

		public String getUmsPinPubKey()
		{
			return umsPinPubKey;
		}

		public void setUmsPinPubKey(String umsPinPubKey)
		{
			this.umsPinPubKey = umsPinPubKey;
		}

		public String getFrontPubKey()
		{
			return frontPubKey;
		}

		public void setFrontPubKey(String frontPubKey)
		{
			this.frontPubKey = frontPubKey;
		}

	}

	/**
	 * Pair of values for the test and production settings; each stays null until its matching
	 * element is seen.
	 */
	public class ConfigValues
	{
		private String	testValue;
		private String	proValue;

		public String getTestValue()
		{
			return testValue;
		}

		public void setTestValue(String testValue)
		{
			this.testValue = testValue;
		}

		public String getProValue()
		{
			return proValue;
		}

		public void setProValue(String proValue)
		{
			this.proValue = proValue;
		}

	}

	/**
	 * Every field starts as an empty string rather than null, so a getter returns "" until its
	 * setter has run.
	 */
	public class PluginLegalData
	{

		private String	configVersion	= "";
		private String	updateUrl		= "";
		private String	cardTypeSupport	= "";
		private String	merchantId		= "";
		private String	pinPublicKey	= "";
		private String	keyVersion		= "";
		private String	configFile		= "";
		private String	configFileHash	= "";

		public String getPinPublicKey()
		{
			return pinPublicKey;
		}

		public void setPinPublicKey(String pinPublicKey)
		{
			this.pinPublicKey = pinPublicKey;
		}

		public String getKeyVersion()
		{
			return keyVersion;
		}

		public void setKeyVersion(String keyVersion)
		{
			this.keyVersion = keyVersion;
		}

		public String getConfigVersion()
		{
			return configVersion;
		}

		public void setConfigVersion(String configVersion)
		{
			this.configVersion = configVersion;
		}

		public String getCardTypeSupport()
		{
			return cardTypeSupport;
		}

		public void setCardTypeSupport(String cardTypeSupport)
		{
			this.cardTypeSupport = cardTypeSupport;
		}

		public String getConfigFileHash()
		{
			return configFileHash;
		}

		public void setConfigFileHash(String configFileHash)
		{
			this.configFileHash = configFileHash;
		}

		public String getUpdateUrl()
		{
			return updateUrl;
		}

		public void setUpdateUrl(String updateUrl)
		{
			this.updateUrl = updateUrl;
		}

		public String getMerchantId()
		{
			return merchantId;
		}

		public void setMerchantId(String merchantId)
		{
			this.merchantId = merchantId;
		}

		public String getConfigFile()
		{
			return configFile;
		}

		public void setConfigFile(String configFile)
		{
			this.configFile = configFile;
		}

	}

	/**
	 * Although it implements Serializable, as a non-static inner class it keeps a hidden reference
	 * to its enclosing XMLData, so serializing it also writes that outer object, which is itself
	 * Serializable.
	 */
	public class UPOrderData implements Serializable
	{
		private static final long	serialVersionUID	= -7898655734075744590L;
		private String				payMode				= "";
		private String				TN					= "";

		public String getPayMode()
		{
			return payMode;
		}

		public void setPayMode(String payMode)
		{
			this.payMode = payMode;
		}

		public String getTN()
		{
			return TN;
		}

		/**
		 * Stores into the field TN; the parameter's lower-case name differs from the field's, so
		 * no this qualifier is needed.
		 */
		public void setTN(String tn)
		{
			TN = tn;
		}
	}
}
