/*
 * Adapts the IM APIClient to the Device contract. init logs in with the host from the imhost
 * config key (default localhost) and this device's credentials, and destroy releases the client.
 * The send and receive methods translate between ShortMessage and the client's types. A send picks
 * a single or a group call by whether the destination string contains the delimiter. Receiving
 * turns MOItem arrays into incoming ShortMessages and RPTItem arrays into report ShortMessages
 * with status 14, 15 or 16.
 */
package com.meltano.smcpp;

import com.meltano.smcpp.util.ConfigBundle;
import com.meltano.smcpp.util.SMSHelper;
import com.jasson.im.api.APIClient;
import com.jasson.im.api.MOItem;
import com.jasson.im.api.RPTItem;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * IM设备，使用IM接入
 */
public class IM implements Device {
	private ConfigBundle config = null;
	private APIClient apiClient = new APIClient();
	private String loginName;
	private String password;
	private String host;
	private String apiCode;
	private Logger logger;
	
	
	public IM(String loginName, String password, String apiCode) {
		logger = Logger.getLogger(IM.class);
		config = new ConfigBundle();
		host = StringUtils.defaultString(config.getString("imhost"), "localhost");
		this.loginName = loginName;
		this.password = password;
		this.apiCode = apiCode;
		logger.debug(new StringBuffer().append("apiCode = ").append(apiCode).toString());
		logger.debug(new StringBuffer().append("host = ").append(host).toString());
	}
	
	/**
	 * 初始化连接IM
	 */
	public int init() {
	    int ret;
	    logger.info(new StringBuffer().append(host).append("******").append(loginName).append("******").append(apiCode).toString());
		// The client's value is returned unchanged, so its success and error codes follow
		// APIClient rather than any mapping here.
		ret = apiClient.init(host, loginName, password, apiCode);
		logger.debug(new StringBuffer().append("init return value = ").append(ret).toString());
		return ret;
	}

	/**
	 * 调用此函数表明IM设备不再被使用，调用设备接口的release函数，释放资源
	 */
	public int destroy() {
		apiClient.release();
		logger.debug("destroy IM api");
		// Returns 0 whatever release did.
		return 0;
	}

	/**
	 * 发送短信，判断发送对象手机号码的个数，调用不同的发送函数发送短信
	 */
	public int sendMessage(Message message) {

		int sendVal = 0;
		ShortMessage shortMessage = (ShortMessage) message;
		String dstMobile = shortMessage.getDstMobile();
		logger.debug(new StringBuffer().append("dstMobile = ").append(shortMessage.getDstMobile()).toString());
		logger.debug(new StringBuffer().append("delim == ").append(config.getString("delim")).toString());
		// The delimiter is the delim config value, trimmed; a missing or blank value falls back to
		// ';'. For example, with no delim set, "A;B" goes to sendMultiMessages.
		if (dstMobile.indexOf(StringUtils.defaultString(StringUtils.trimToNull(config.getString("delim")), ";")) != -1) {
			logger.debug("this message is sent to multiple dstMobiles");
			sendVal = sendMultiMessages(message);
		} else {
			// The id must be numeric here. Otherwise Long.parseLong throws NumberFormatException,
			// and nothing in this method catches it.
			long messageId = Long.parseLong(shortMessage.getMessageId());
			String msgContent = message.getContent();
			
			logger.info(new StringBuffer().append(dstMobile).append("******").append(msgContent).append("******").append(messageId).toString());
			sendVal = apiClient.sendSM(dstMobile, msgContent, messageId);
		}
		
		return sendVal;
	}

	/**
     * 群发短信，将同一内容一次发送给多个手机号码
     */
	public int sendMultiMessages(Message message) {

		ShortMessage shortMessage = (ShortMessage) message;

		String messageId = shortMessage.getMessageId();
		
		String dstMobile = shortMessage.getDstMobile();

		String delim = StringUtils.defaultString(StringUtils.trimToNull(config.getString("delim")), ";");
		
		// String.split treats delim as a regular expression, so the configured value must be
		// written as a pattern. The default ';' matches itself.
		String[] dstMobiles = dstMobile.split(delim);
		
		// The ids are split with the same delimiter, but only the first piece is used, as the one
		// id for the whole group send. For example, ids "101;102" with mobiles "A;B" send to both
		// A and B under id 101.
		String[] messageIds = messageId.split(delim);
		
		int count = dstMobiles.length;
		logger.debug(new StringBuffer().append("count = ").append(count).toString());
		String msgContent = message.getContent();

		logger.info(new StringBuffer().append(dstMobiles).append("******").append(msgContent).append("******").append(Long.parseLong(messageIds[0])).toString());
		int sendVal = apiClient.sendSM(dstMobiles, msgContent, Long.parseLong(messageIds[0]));
		
		return sendVal;
	}

	/**
	 * 取得号码
	 */
	public String getMobile() {

		return null;
	}

	/**
	 * 从IM接口接收上行短信，转换为ShortMessage列表
	 */
	public List receiveMessages() {
		List moMsgs = new LinkedList();
		MOItem[] moItems = apiClient.receiveSM();
		
		// A null or empty array yields an empty list, never null, so callers can iterate it
		// without a check.
		if (moItems == null || moItems.length <= 0) {
			return moMsgs;
		}
		
		for (int i = 0; i < moItems.length; i++) {
			ShortMessage message = new ShortMessage();
			logger.debug("transit MoItem to ShortMessage!!!!");
			// The item's mobile goes into the dstMobile field, and no source mobile is set on the
			// message.
			message.setDstMobile(moItems[i].getMobile());
			String sContent = "";
			try {
				// The text goes through gb2312 and back, so characters outside it become '?'.
				sContent = new String(moItems[i].getContent().getBytes("gb2312"), "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			message.setContent(sContent);
			message.setMessageId(String.valueOf(moItems[i].getSmID()));
			message.setMessageType(SMSHelper.MESSAGE_TYPE_RECEIVE);// 记录消息类型，1，mo.2，rpt.
			message.setDoneTime(new Timestamp(new Date().getTime()).toString());
			message.setStatus(7);//标记消息表在取消息的状态
			moMsgs.add(message);
		}

		return moMsgs;
	}
	
	
	/**
	 * 接收发送响应:从IM接口接收状态报告，
	 * 转换为ShortMessage后放入java.util.List返回。
	 */
	public List receiveSendResponseMessages() {
		List rptItemList = new ArrayList();
		RPTItem[] rptItems = apiClient.receiveRPT();

		if (rptItems == null || rptItems.length <= 0) {
			return rptItemList;
		}
		
		for (int i = 0; i < rptItems.length; i++) {
			ShortMessage sendRespMessage = new ShortMessage();
			logger.debug("transit RPTItem to ShortMessage!!!!");
			sendRespMessage.setMessageId(String.valueOf(rptItems[i].getSmID()));
			sendRespMessage.setDoneTime(new Timestamp(new Date().getTime()).toString());
			sendRespMessage.setDstMobile(rptItems[i].getMobile());
			sendRespMessage.setMessageType(SMSHelper.MESSAGE_TYPE_SENDRESPONSE);//显示本消息的响应消息，1，MO;2,响应消息
			// Report code 0 maps to status 14 and code 102 maps to 15. Every other code, for
			// example 5, maps to 16.
			if (rptItems[i].getCode() == 0) {
				sendRespMessage.setStatus(14);
			} else if (rptItems[i].getCode() == 102) {
				sendRespMessage.setStatus(15);
			} else {
				sendRespMessage.setStatus(16);
			}
			rptItemList.add(sendRespMessage);
		}

		return rptItemList;
	}
}
