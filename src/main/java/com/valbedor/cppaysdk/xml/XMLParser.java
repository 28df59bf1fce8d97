/*
 * Reads an XML document with the Android pull parser and copies selected element text into the
 * XMLData holders, choosing which elements to capture by an integer mode set beforehand with
 * setParseType. Some values are also written to static fields of CPGlobalInfo, so a parse has
 * effects beyond this object. The holders are created once per parser and reused, so a later parse
 * overwrites only the fields whose elements appear and keeps the rest from earlier runs. The
 * getters return these same objects.
 */
package com.valbedor.cppaysdk.xml;

import android.util.Xml;

import com.valbedor.cppaysdk.global.CPGlobalInfo;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser
{
	private XmlPullParser parser;
	/**
	 * Declared before pubKeyData, whose initializer needs this instance to create the inner
	 * MerchantConfig; field initializers run in textual order.
	 */
	private XMLData xmlData = new XMLData();
	private XMLData.XmlResult responseInfo;
	private XMLData.PluginLegalData pluginLegalData;
	private XMLData.UPOrderData upOrderData;
	private XMLData.MerchantConfig pubKeyData = xmlData.new MerchantConfig();
	private XMLData.ConfigValues testProData;
	/**
	 * With the default 0, only respCode and respDesc are captured.
	 */
	private int mode = 0;
	private String orderInfo;

	public XMLParser()
	{

		responseInfo = xmlData.new XmlResult();
		pluginLegalData = xmlData.new PluginLegalData();
		upOrderData = xmlData.new UPOrderData();
		testProData = xmlData.new ConfigValues();

		parser = Xml.newPullParser();
	}

	/**
	 * Must be called before parse to take effect; the mode stays in force for later parses until
	 * it is changed.
	 */
	public void setParseType(int mode)
	{
		this.mode = mode;
	}

	public void parse(Reader reader) throws XmlPullParserException, IOException
	{
		if (reader==null)
			throw new NullPointerException("InputStream不能为空");
		
			parser.setInput(reader);
			int event;

				event = parser.getEventType();

				// Only START_TAG events are acted on; every other event just advances the parser.
				while (event != XmlPullParser.END_DOCUMENT)
				{
					String tagname = parser.getName();

					switch (event)
					{
						case XmlPullParser.START_TAG:

							switch (mode)
							{
								case 1:
									// Mode 1 reads plugin configuration. pluginSerialNo comes from
									// the CpPay element's attribute, and configFile,
									// configFileHash and merchantId are also copied to
									// CPGlobalInfo.
									if (tagname.equals("CpPay"))
									{
										CPGlobalInfo.pluginSerialNo = parser.getAttributeValue(null, "pluginSerialNo");
									}
									else if (tagname.equals("cardTypeSupport"))
									{
										// nextText returns the element's text and leaves the
										// parser on its end tag, so the next() at the bottom of
										// the loop moves past this element.
										pluginLegalData.setCardTypeSupport(parser.nextText());
									}
									else if (tagname.equals("configFile"))
									{
										String temp = parser.nextText();
										CPGlobalInfo.pendingConfig = temp;
										pluginLegalData.setConfigFile(temp);
									}
									else if (tagname.equals("configFileHash"))
									{
										String temp = parser.nextText();
										CPGlobalInfo.pendingConfigHash = temp;
										pluginLegalData.setConfigFileHash(temp);
									}
									else if (tagname.equals("configVersion"))
									{
										pluginLegalData.setConfigVersion(parser.nextText());
									}
									else if (tagname.equals("merchantId"))
									{
										String temp = parser.nextText();
										pluginLegalData.setMerchantId(temp);
										CPGlobalInfo.merchantId = temp;
									}
									else if (tagname.equals("pinPublicKey"))
									{
										pluginLegalData.setPinPublicKey(parser.nextText());
									}
									else if (tagname.equals("updateUrl"))
									{
										pluginLegalData.setUpdateUrl(parser.nextText());
									}

									break;
								// Mode 2 reads the payment mode and tn, and tn is also copied to
								// CPGlobalInfo.tn.
								case 2:
									if (tagname.equals("payMode"))
									{
										upOrderData.setPayMode(parser.nextText());
									}
									else if (tagname.equals("tn"))
									{
										String temp = parser.nextText();
										upOrderData.setTN(temp);
										CPGlobalInfo.tn = temp;
									}
									break;
								case 6:
									if (tagname.equals("orderInfo"))
									{
										orderInfo = parser.nextText();
									}
									// no break: also checks the mode 4 tags
								case 4:
									if (tagname.equals("config"))
									{
										// Takes the first attribute by position, whatever its
										// name.
										pubKeyData.setConfigId(parser.getAttributeValue(0));
									}
									else if (tagname.equals("umsPinPubKey"))
									{
										pubKeyData.setUmsPinPubKey(parser.nextText());
									}
									else if (tagname.equals("frontPubKey"))
									{
										pubKeyData.setFrontPubKey(parser.nextText());
									}
									break;
								// Mode 5 reads the test and production value pair.
								case 5:
									if (tagname.equals("testValue"))
									{
										testProData.setTestValue(parser.nextText());
									}
									else if (tagname.equals("proValue"))
									{
										testProData.setProValue(parser.nextText());
									}
									break;
								// Modes 0 and 3, and any other value, capture nothing here; only
								// the response fields below are read.
								default:
									break;
							}

							// Checked in every mode after the switch. tagname was read before any
							// nextText call, so it still names this start tag.
							if (tagname.equals("respCode"))
							{
								responseInfo.setRespCode(parser.nextText());

							}

							else if (tagname.equals("respDesc"))
							{
								responseInfo.setRespDesc(parser.nextText());

							}
							break;
					}
					event = parser.next();
				}
		
	}

	public XMLData.XmlResult getResult()
	{
		return this.responseInfo;
	}

	public XMLData.PluginLegalData getPluginLegalData()
	{
		return this.pluginLegalData;
	}

	public XMLData.UPOrderData getUPOrderData()
	{
		return this.upOrderData;
	}

	public XMLData.MerchantConfig getPubKeyData()
	{
		return this.pubKeyData;
	}

	public String getOrderInfo()
	{
		return this.orderInfo;
	}

	public XMLData.ConfigValues getTestProData()
	{
		return this.testProData;
	}
}
