package com.valbedor.cppaysdk.bean;

import java.io.Serializable;

public class OrderInfo implements  Serializable {
	private static final long serialVersionUID = -2715983118948433348L;
	/**
	 * 协议版本版本号 定长4 否
	 */
	private String Version = "";
	/**
	 * 接入类型 定长1 接入类型:
	 * 商户号(商户直连) 0
	 * 代理商编码(代理商、银商间连) 1
	 * 是 1
	 */
	private String AccessType = "";
	/**
	 * 机构 ID 长度 15 是
	 */
	private String InstuId = "";
	/**
	 * 收单机构代码 定实4 是 收单代理商编号
	 */
	private String AcqCode = "";
	/**
	 * 商户号 定实15 否 由银联分配
	 */
	private String MerId = "";

	/**
	 * 商户定单号 长度 50 是
	 */
	private String MerOrderNo = "";
	/**
	 * 交易日期 定长8 否 格式：yyyyMMdd
	 */
	private String TranDate = "";
	/**
	 * 交易时间 定长6 否 格式：hhmmss
	 */
	private String TranTime = "";
	/**
	 * 交易金额 定长12 否 订单金额分
	 */
	private String OrderAmt = "";
	/**
	 * 交易类型 定长4 是 1000 消费, 3000 预授权, 1003 认证支付, 1004 认证查询
	 */
	private String TranType = "";
	/**
	 * 业务类型 定长4 是 1000：网关支付, 2000：快捷直接支付, 2001：快捷签约，支付一起进行 , 2200：认证接口
	 */
	private String BusiType = "";
	/**
	 * 币种 定长6 是 默认 ”100001”, 人民币, 暂时只支持人民币
	 */
	private String CurryNo = "";
	/**
	 * 分账标志 定长1 是 空表示不分账
	 */
	private String SplitType = "";
	/**
	 * 分账方式 定长3 是 001 按金额分账 002 按分账域 000 不分账
	 */
	private String SplitMethod = "";
	/**
	 * 人民币帐号分账信息域 长度 999 否 分账信息
	 */
	private String MerSplitMsg = "";
	/**
	 * 银行简码 定长16 否 用户银行帐号代码（网银支付，银行卡 支付必要）
	 */
	private String BankInstNo = "";
	/**
	 * 商户页面通知地址 定长128 否 支付结束返回商户的页面地址
	 */
	private String MerPageUrl = "";
	/**
	 * 商户后台通知地址 定长128 是 后台应答地址
	 */
	private String MerBgUrl = "";
	/**
	 * 商品信息 定长 2048 否 商品信息
	 */
	private String CommodityMsg = "";
	/**
	 * 商户保留域 定长 1024 否 特定渠道发送的终端信息，并在 交易时返回该终端信息
	 */
	private String MerResv = "";
	private String TranReserved = "";
	/**
	 * 终端上送信息域 定长1024 否 卡信息域的明文使用Key 加密
	 */
	private String CardTranData = "";
	/**
	 * 订单超时时间 定长4 是 支付超时时间（分钟），支付会话 前端框架不支持,为以后扩展做 准备
	 */
	private String PayTimeOut = "";
	/**
	 * 商户系统时间戳 定长14 否 YYYYMMDDHHMMSS 注：RiskData，TimeStamp 两个字段为高风 险商户启用，其他商提交可以留空。 商户请求事的系统时间精确到秒。
	 */
	private String TimeStamp = "";
	/**
	 * 商户交易 IP 定长Si 否 订单持卡人 IP，做交易 IP 风控使 用；商户方如果采集之后数据不便，可 不填，商家做的 DNS 缓存不能超过 1 天
	 */
	private String RemoteAddr = "";
	/**
	 * 风控数据 定长2048 否 商户传来的风控信息明文
	 */
	private String RiskData = "";
	/**
	 * 签名报文 Base64 编码 定长4096 是 签名报文 RSA 签名 Base64 编码
	 */
	private String Signature = "";

	/**
	 * 协议版本版本号 定长4 否
	 **/
	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	/**
	 * 接入类型 定长1 接入类型:
	 * 商户号(商户直连) 0
	 * 代理商编码(代理商、银商间连) 1
	 * 是 1
	 **/
	public String getAccessType() {
		return AccessType;
	}

	public void setAccessType(String accessType) {
		AccessType = accessType;
	}

	/**
	 * 机构 ID 长度 15 是
	 **/
	public String getInstuId() {
		return InstuId;
	}

	public void setInstuId(String instuId) {
		InstuId = instuId;
	}

	/**
	 * 收单机构代码 定实4 是 收单代理商编号
	 **/
	public String getAcqCode() {
		return AcqCode;
	}

	public void setAcqCode(String acqCode) {
		AcqCode = acqCode;
	}

	/**
	 * 商户号 定实15 否 由银联分配
	 **/
	public String getMerId() {
		return MerId;
	}

	public void setMerId(String merId) {
		MerId = merId;
	}

	/**
	 * 商户定单号 长度 50 是
	 **/
	public String getMerOrderNo() {
		return MerOrderNo;
	}

	public void setMerOrderNo(String merOrderNo) {
		MerOrderNo = merOrderNo;
	}

	/**
	 * 交易日期 定长8 否 格式：yyyyMMdd
	 **/
	public String getTranDate() {
		return TranDate;
	}

	public void setTranDate(String tranDate) {
		TranDate = tranDate;
	}

	/**
	 * 交易时间 定长6 否 格式：hhmmss
	 **/
	public String getTranTime() {
		return TranTime;
	}

	public void setTranTime(String tranTime) {
		TranTime = tranTime;
	}

	/**
	 * 交易金额 定长12 否 订单金额分
	 **/
	public String getOrderAmt() {
		return OrderAmt;
	}

	public void setOrderAmt(String orderAmt) {
		OrderAmt = orderAmt;
	}

	/**
	 * 交易类型 定长4 是 1000 消费, 3000 预授权, 1003 认证支付, 1004 认证查询
	 **/
	public String getTranType() {
		return TranType;
	}

	public void setTranType(String tranType) {
		TranType = tranType;
	}

	/**
	 * 业务类型 定长4 是 1000：网关支付, 2000：快捷直接支付, 2001：快捷签约，支付一起进行 , 2200：认证接口
	 **/
	public String getBusiType() {
		return BusiType;
	}

	public void setBusiType(String busiType) {
		BusiType = busiType;
	}

	/**
	 * 币种 定长6 是 默认 ”100001”, 人民币, 暂时只支持人民币
	 **/
	public String getCurryNo() {
		return CurryNo;
	}

	public void setCurryNo(String curryNo) {
		CurryNo = curryNo;
	}

	/**
	 * 分账标志 定长1 是 空表示不分账
	 **/
	public String getSplitType() {
		return SplitType;
	}

	public void setSplitType(String splitType) {
		SplitType = splitType;
	}

	/**
	 * 分账方式 定长3 是 001 按金额分账 002 按分账域 000 不分账
	 **/
	public String getSplitMethod() {
		return SplitMethod;
	}

	public void setSplitMethod(String splitMethod) {
		SplitMethod = splitMethod;
	}

	/**
	 * 人民币帐号分账信息域 长度 999 否 分账信息
	 **/
	public String getMerSplitMsg() {
		return MerSplitMsg;
	}

	public void setMerSplitMsg(String merSplitMsg) {
		MerSplitMsg = merSplitMsg;
	}

	/**
	 * 银行简码 定长16 否 用户银行帐号代码（网银支付，银行卡 支付必要）
	 **/
	public String getBankInstNo() {
		return BankInstNo;
	}

	public void setBankInstNo(String bankInstNo) {
		BankInstNo = bankInstNo;
	}

	/**
	 * 商户页面通知地址 定长128 否 支付结束返回商户的页面地址
	 **/
	public String getMerPageUrl() {
		return MerPageUrl;
	}

	public void setMerPageUrl(String merPageUrl) {
		MerPageUrl = merPageUrl;
	}

	/**
	 * 商户后台通知地址 定长128 是 后台应答地址
	 **/
	public String getMerBgUrl() {
		return MerBgUrl;
	}

	public void setMerBgUrl(String merBgUrl) {
		MerBgUrl = merBgUrl;
	}

	/**
	 * 商品信息 定长 2048 否 商品信息
	 **/
	public String getCommodityMsg() {
		return CommodityMsg;
	}

	public void setCommodityMsg(String commodityMsg) {
		CommodityMsg = commodityMsg;
	}

	/**
	 * 商户保留域 定长 1024 否 特定渠道发送的终端信息，并在 交易时返回该终端信息
	 **/
	public String getMerResv() {
		return MerResv;
	}

	public void setMerResv(String merResv) {
		MerResv = merResv;
	}

	public String getTranReserved() {
		return TranReserved;
	}

	public void setTranReserved(String tranReserved) {
		TranReserved = tranReserved;
	}

	/**
	 * 终端上送信息域 定长1024 否 卡信息域的明文使用Key 加密
	 **/
	public String getCardTranData() {
		return CardTranData;
	}

	public void setCardTranData(String cardTranData) {
		CardTranData = cardTranData;
	}

	/**
	 * 订单超时时间 定长4 是 支付超时时间（分钟），支付会话 前端框架不支持,为以后扩展做 准备
	 **/
	public String getPayTimeOut() {
		return PayTimeOut;
	}

	public void setPayTimeOut(String payTimeOut) {
		PayTimeOut = payTimeOut;
	}

	/**
	 * 商户系统时间戳 定长14 否 YYYYMMDDHHMMSS 注：RiskData，TimeStamp 两个字段为高风 险商户启用，其他商提交可以留空。 商户请求事的系统时间精确到秒。
	 **/
	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}

	/**
	 * 商户交易 IP 定长Si 否 订单持卡人 IP，做交易 IP 风控使 用；商户方如果采集之后数据不便，可 不填，商家做的 DNS 缓存不能超过 1 天
	 **/
	public String getRemoteAddr() {
		return RemoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		RemoteAddr = remoteAddr;
	}

	/**
	 * 风控数据 定长2048 否 商户传来的风控信息明文
	 **/
	public String getRiskData() {
		return RiskData;
	}

	public void setRiskData(String riskData) {
		RiskData = riskData;
	}

	/**
	 * 签名报文 Base64 编码 定长4096 是 签名报文 RSA 签名 Base64 编码
	 **/
	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

}
