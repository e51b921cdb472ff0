/*
 * Reads, writes and moves short-message rows in the TD_SEC_SMS_INTERFACE table, and cuts long
 * message text into fixed-width segments. Most single-table methods build an SQL string, run it
 * through a fresh DBUtil or PreparedDBUtil, and print a SQLException's stack trace rather than
 * pass it on. The synchron* methods instead open JDBC connections from the two DataSource fields,
 * so those fields must be set through their setters first. Outbound rows go to api_mt_<apiCode>,
 * delivery reports from api_rpt_<apiCode> update STATUS or DBFLAG, and inbound rows from
 * api_mo_<apiCode> are copied back with new sequence ids. The STATUS and DBFLAG columns are the
 * shared state: STATUS 0 marks a row as pending, and other methods set, reset or filter on
 * particular codes.
 */
package com.meltano.smcpp.util;

import com.meltano.smcpp.Message;
import com.meltano.smcpp.ShortMessage;
import com.meltano.smcpp.exception.SMSHelperException;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * SMS的数据库操作封装和其他辅助算法
 */
public class SMSHelper
{

	/**
	 * 数据库中状态为未发送
	 */
	public static final int STATUS_NOT_SEND = 0;
	public static final int STATE_VALID = 0;
	/**
	 * Codes passed to setMessageFormat and branched on by isLongMsg and splitMessage; isAsciiMsg
	 * decides which one a given text gets.
	 */
	public static final int ASCII_ENCODING = 0;
	public static final int GB_ENCODING = 1;

	/**
	 * Maximum characters per segment: a text counts as long once String.length() exceeds 70 for GB
	 * or 400 for ASCII, and splitMessage cuts at these widths.
	 */
	public static final int GB_LENGTH = 70;
	public static final int ASCII_LENGTH = 400;
	
	/**
	 * Values of the MESSAGE_TYPE column; the fetch queries select MESSAGE_TYPE=0, and
	 * synchronReceiveSM writes MESSAGE_TYPE_RECEIVE for inbound rows.
	 */
	public static final int MESSAGE_TYPE_SEND = 0;
	public static final int MESSAGE_TYPE_RECEIVE = 1;
	public static final int MESSAGE_TYPE_SENDRESPONSE = 2;
	/**
	 * RPT_CODE that synchronRPTSM treats as delivered; any other code sends the row back for
	 * another transfer.
	 */
	public static final int MESSAGE_RPT_SUCCESS = 0;

	/**
	 * Configuration read by key (imEnabled, smcppEnabled, delim, apiCodes), created once in the
	 * constructor.
	 */
	private ConfigBundle config = null;
	/**
	 * Set through the setters before any synchron* call; a null source makes getConnection throw
	 * NullPointerException, which those methods do not catch.
	 */
	private DataSource mysqldataSource;
	private DataSource oracledataSource;
	private static Logger logger = Logger.getLogger(SMSHelper.class);

	public SMSHelper(){
		config = new ConfigBundle();
	}
	/**
	 * 清空所有短消息记录
	 *
	 */
	public void clearDB()
	{
		DBUtil dbUtil = new DBUtil();
		// Oracle accepts DELETE without FROM; there is no WHERE clause, so every row of the
		// interface table is removed, pending and inbound alike.
		String sqlstr = "DELETE TD_SEC_SMS_INTERFACE";
		
		logger.debug("clearDB sqlstr = " + sqlstr);
		
		try
		{
			dbUtil.executeDelete(sqlstr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 向interface表中添加多条短信记录
	 * @params - msgs ShortMessage[] 待添加的短信结构
	 * @return Object[] 添加到数据库新短信的ID
	 */
	public Object[] addMultipleMsg(ShortMessage[] msgs) throws SMSHelperException
	{
		// A null or empty array leaves size at 0, so the loop adds nothing to the batch before
		// executeBatch runs.
		int size = 0;
		if (msgs != null && msgs.length > 0)
		{
			size = msgs.length;
		}
		
		logger.debug("size = " + size);
		
		Object[] ids = new Object[size];

		StringBuffer sqlsb = new StringBuffer("INSERT INTO TD_SEC_SMS_INTERFACE (MESSAGE_ID, CONTENT, SENDTIME, STATUS, MESSAGE_TYPE, SRCMOBILE, DSTMOBILE, WORKER_NAME,MEETINGID) VALUES ");
		// Length of the fixed INSERT prefix; after each row is batched, sqlsb is cut back to this
		// length so each batched statement holds exactly one VALUES tuple.
		int length = sqlsb.length();
		StringBuffer values = new StringBuffer();

		DBUtil dbUtil = new DBUtil();
		try
		{
		for (int i=0; i<size; i++)
		{
			ShortMessage msg = msgs[i];

			values.setLength(0);

			// Text fields go through escapeQuotes, so quotes are doubled and a null getter result
			// is stored as the text 'null'. Status and type are written unquoted as numbers, and
			// registerId goes into WORKER_NAME.
			values.append("('").append(escapeQuotes(msg.getMessageId())).append("',");
			values.append("'").append(escapeQuotes(msg.getContent())).append("',");
			values.append("'").append(escapeQuotes(msg.getSendTime())).append("',");
			values.append(msg.getStatus()).append(",");
			values.append(msg.getMessageType()).append(",");
			values.append("'").append(escapeQuotes(msg.getSrcMobile())).append("',");
			values.append("'").append(escapeQuotes(msg.getDstMobile())).append("',");
			values.append("'").append(escapeQuotes(msg.getRegisterId())).append("',");
			values.append("'").append(escapeQuotes(msg.getMeetingID())).append("')");

			sqlsb.append(values.toString());

			logger.debug("addMultipleMsg sqlsb.toString() =" + sqlsb.toString());
			dbUtil.addBatch(sqlsb.toString());
			sqlsb.setLength(length);
		}

			// The array returned by executeBatch replaces the pre-sized ids array, so the caller
			// gets whatever DBUtil returns for the batch.
			ids = dbUtil.executeBatch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, SQL or otherwise, is rethrown as SMSHelperException carrying only the
			// message text.
			throw new SMSHelperException(e.getMessage());
		}

		return ids;
	}
	
	/**
	 * 从数据库获取一条短信记录
	 * @return ShortMessage  获取的短信结构
	 */
	public ShortMessage getOneMsg()
	{
		// ROWNUM = 1 limits the result to one row, and there is no ORDER BY, so the database
		// decides which row comes back.
		String sqlstr = "SELECT ID, MESSAGE_ID, CONTENT, DONETIME, STATUS, MESSAGE_TYPE, SRCMOBILE, DSTMOBILE, WORKER_NAME FROM TD_SEC_SMS_INTERFACE WHERE ROWNUM = 1";

		logger.debug("getOneMsg sqlstr = " + sqlstr);

		/**
		 * 创建一条短信实例
		 */
		ShortMessage sms = new ShortMessage();

		DBUtil dbUtil = new DBUtil();
		try
		{
			dbUtil.executeSelect(sqlstr);

			// With no row, or after a SQLException, the untouched new ShortMessage is returned and
			// never null; text columns are defaulted to empty strings.
			if (dbUtil.size() > 0)
			{
				sms.setId(dbUtil.getInt(0, "ID"));
				sms.setMessageId(StringUtils.defaultString(dbUtil.getString(0, "MESSAGE_ID")));
				sms.setContent(StringUtils.defaultString(dbUtil.getString(0, "CONTENT")));
				sms.setDoneTime(StringUtils.defaultString(dbUtil.getString(0, "DONETIME")));
				sms.setStatus(dbUtil.getInt(0, "STATUS"));
				sms.setMessageType(dbUtil.getInt(0, "MESSAGE_TYPE"));
				sms.setSrcMobile(StringUtils.defaultString(dbUtil.getString(0, "SRCMOBILE")));
				sms.setDstMobile(StringUtils.defaultString(dbUtil.getString(0, "DSTMOBILE")));
				sms.setRegisterId(StringUtils.defaultString(dbUtil.getString(0, "WORKER_NAME")));
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return sms;
	}

	/**
	 * 从数据库获取多条短信记录
	 * @return ShortMessage[]  获取的短信结构数组
	 */
	public ShortMessage[] getMultipleMsg()
	{
		String imEnabled = "false";
		String smcppEnabled = "true";
		
		String sqlstr = "";

		// Missing keys default to imEnabled=false and smcppEnabled=true.
		imEnabled = StringUtils.defaultString(config.getString("imEnabled"), "false");
		smcppEnabled = StringUtils.defaultString(config.getString("smcppEnabled"), "true");
		
		logger.debug("imEnabled ===== " + imEnabled + "smcppEnabled=======" + smcppEnabled );

		// With both flags true, only destinations whose first three characters fall outside
		// '134'..'139' are fetched; the apiCode variant and synchronSendSM select that range
		// instead. Oracle treats SUBSTR start 0 as 1. If imEnabled is true and smcppEnabled is
		// anything else, neither branch runs and sqlstr stays empty.
		if (imEnabled.equals("true") && smcppEnabled.equals("true"))
		{
			sqlstr = "SELECT ID, MESSAGE_ID, CONTENT, DONETIME, STATUS, MESSAGE_TYPE, SRCMOBILE, DSTMOBILE, WORKER_NAME, RETRY FROM TD_SEC_SMS_INTERFACE WHERE STATUS = 0 AND MESSAGE_TYPE=0 AND SUBSTR(DSTMOBILE,0,3) NOT BETWEEN '134' AND '139'";
		}
		else if (imEnabled.equals("false"))
		{
			sqlstr = "SELECT ID, MESSAGE_ID, CONTENT, DONETIME, STATUS, MESSAGE_TYPE, SRCMOBILE, DSTMOBILE, WORKER_NAME, RETRY FROM TD_SEC_SMS_INTERFACE WHERE STATUS = 0 AND MESSAGE_TYPE=0";
		}

		logger.debug("getMultipleMsg sqlstr = " + sqlstr);

		/**
		 * 创建多条短信消息数组并初始化为null
		 */
		ShortMessage[] sms = null;

		DBUtil dbUtil = new DBUtil();
		try
		{
			dbUtil.executeSelect(sqlstr);

			if (dbUtil != null)
			{
				// The array is sized from the row count, so an empty result gives a zero-length
				// array; sms stays null only if executeSelect throws.
				sms = new ShortMessage[dbUtil.size()];

				for (int i=0; i<dbUtil.size(); i++)
				{
					ShortMessage msg = new ShortMessage();

					msg.setId(dbUtil.getInt(i, "ID"));
					// MESSAGE_ID is not defaulted, so a null column stays null, unlike the other
					// text fields.
					msg.setMessageId(dbUtil.getString(i, "MESSAGE_ID"));
					String content = StringUtils.defaultString(dbUtil.getString(i, "CONTENT"));
					msg.setContent(content);
					msg.setDoneTime(StringUtils.defaultString(dbUtil.getString(i, "DONETIME")));
					msg.setStatus(dbUtil.getInt(i, "STATUS"));
					try
					{
						// Format follows the content bytes: ASCII only if no byte is negative or
						// 127, otherwise GB.
						boolean isAscii = isAsciiMsg(content);
						if (isAscii)
						{
							msg.setMessageFormat(ASCII_ENCODING);
						}
						else
						{
							msg.setMessageFormat(GB_ENCODING);
						}
						
					}
					catch (SMSHelperException e)
					{
						e.printStackTrace();
					}
					msg.setMessageType(dbUtil.getInt(i, "MESSAGE_TYPE"));
					msg.setSrcMobile(StringUtils.defaultString(dbUtil.getString(i, "SRCMOBILE")));
					msg.setDstMobile(StringUtils.defaultString(dbUtil.getString(i, "DSTMOBILE")));
					msg.setRegisterId(StringUtils.defaultString(dbUtil.getString(i, "WORKER_NAME")));
					// RETRY must hold an integer: a null becomes an empty string, Integer.parseInt
					// then throws NumberFormatException, and the SQLException handler does not
					// catch it.
					msg.setRetry(Integer.parseInt(StringUtils.defaultString(dbUtil.getString(i, "RETRY"))));
					logger.debug("multiMsg[" + i + "] = " + msg.getContent());

					sms[i] = msg;
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return sms;
	}

	/* 
	 * 判断是否是 ASCII 码字符
	 * 所有的非数字、英文字母、常见的ASCII 码符号范围
	 */
	public boolean isAsciiMsg (String msgContent) throws SMSHelperException
	{
		boolean isAscii = true;
		byte[] msgBytes = null;
		
		if (msgContent != null && !msgContent.equals(""))
		{
			// getBytes uses the platform default charset. In UTF-8 or GBK a Chinese character
			// encodes to bytes of 0x80 or above, which are negative as Java bytes, so "abc" stays
			// true while any Chinese character makes the result false.
			msgBytes = msgContent.getBytes();
		
			for (int i=0; i<msgBytes.length; i++)
			{
				/* 判断是否超出 ASCII 范围 */
				if (msgBytes[i] < 0 || msgBytes[i] >= 127)
				{
					isAscii = false;
					break;
				}
			}
		}
		else
		{
			// A null or empty text counts as ASCII.
			isAscii = true;
		}

		return isAscii;
	}
	
	/**
	 * 判断短信是否是短长信
	 * @params - message String 短信内容
	 * @return boolean true if 短信内容长度 大于 最大上行短长信长度， false otherwise
	 */
	public boolean isLongMsg (String message) throws SMSHelperException
	{
		boolean isAscii = false;
		boolean bLongMsg = false;

		int encoding = -1;

		try
		{
			// Example: 100 Chinese characters give GB, and 100 > 70, so the result is true; 100
			// ASCII letters give ASCII, and 100 <= 400, so the result is false.
			isAscii = isAsciiMsg(message);
			
			if (isAscii)
			{
				encoding = ASCII_ENCODING;
			}
			else
			{
				encoding = GB_ENCODING;
			}

			bLongMsg =  isLongMsg(message, encoding);

			return bLongMsg;
		}
		catch (SMSHelperException e)
		{
			e.printStackTrace();
			throw new SMSHelperException(e.getMessage());
		}
	}

	private boolean isLongMsg (String message, int encoding)
	{
		boolean bLongMsg = false;

		// && binds tighter than ||, so this reads as (ASCII and over 400) or (GB and over 70); any
		// other encoding value gives false. Length is counted in chars, not bytes.
		if ((encoding == ASCII_ENCODING && message.length() > ASCII_LENGTH) || encoding == GB_ENCODING && message.length() > GB_LENGTH)
		{
			bLongMsg = true;
		}
		return bLongMsg;
	}

	/**
	 * 将短信内容切割为多条短信内容
	 * @params - message String 短长信的内容
	 * @params - encoding  int 短信的编码
	 * @return - string[]  分割后的短信内容数组  
	 */
	public String[] splitMessage (String message, int encoding)
	{
		String[] multiMsg  = null;

		/* 以纯英文的方式来判断是否是长短信 */
		int nLength = message.length();

		int size = 0;

		String tmpMsg;
		int beginIndex = 0, endIndex = 0;

		// ASCII text is split only when longer than 400 chars. Shorter ASCII text, or an encoding
		// other than the two codes, falls through and returns null. GB text is split at any
		// length.
		if (encoding == ASCII_ENCODING && nLength > ASCII_LENGTH)
		{
			logger.debug("splitMessage ascii message length = " + nLength);

			/* 计算短长信要分割的数量 */
			size = numbersAfterSplitting (nLength, encoding);
			
			logger.debug("ascii encoding long message should split into " + size + " messages");

			multiMsg = new String[size];

			tmpMsg = message;
			
			/* 将短长信切割成多条短信 */
			for (int i=0; i<size; i++)
			{
				/* 计算本条短信切割的起始和末结位置 */
				beginIndex = i * ASCII_LENGTH;
				// Example with 850 ASCII chars and 3 segments: i=0 cuts 0..400 and leaves 450; i=1
				// cuts 400..800 and leaves 50; i=2 finds 50 < 400 and takes the remainder, giving
				// segments of 400, 400 and 50 chars.
				endIndex = (i+1) * ASCII_LENGTH;

				if (tmpMsg.length() >= ASCII_LENGTH)
				{
					logger.debug("tmpMsg before = " + tmpMsg);

					multiMsg[i] = message.substring(beginIndex, endIndex);
					
					logger.debug("multiMsg[" + i + "]=" + multiMsg[i] + ", length = " + multiMsg[i].length());

					tmpMsg = message.substring(endIndex);

					logger.debug("tmpMsg after = " + tmpMsg);
				}
				else
				{
					// Reached only for a final segment shorter than the full width; when the
					// length is an exact multiple, every segment is cut by substring.
					multiMsg[i] = tmpMsg;
				}
				logger.debug("split Ascii Message multiMsg[" + i + "]=" + multiMsg[i]);
			}

			return multiMsg;
		}

		// A GB text of 0 chars gives size 0 and an empty array; 70 chars give one segment equal to
		// the whole text; 150 chars give segments of 70, 70 and 10.
		if (encoding == GB_ENCODING)
		{

			logger.debug("splitMessage gb message length = " + nLength);
			/* 计算短长信要分割的数量 */
			size = numbersAfterSplitting (nLength, encoding);
			
			logger.debug("gb encoding long message should split into " + size + " messages");

			multiMsg = new String[size];

			tmpMsg = message;

			/* 将短长信切割成多条短信 */
			for (int i=0; i<size; i++)
			{
				/* 计算本条短信切割的起始和末结位置 */
				beginIndex = i * GB_LENGTH;
				endIndex = (i+1) * GB_LENGTH;

				if (tmpMsg.length() >= GB_LENGTH)
				{
					multiMsg[i] = message.substring(beginIndex, endIndex);
					tmpMsg = message.substring(endIndex);
				}
				else
				{
					multiMsg[i] = tmpMsg;
				}
				logger.debug("split GB Message multiMsg[" + i + "]=" + multiMsg[i]);
			}

			return multiMsg;
		}

		return multiMsg;
	}

	private int numbersAfterSplitting (int length, int encoding)
	{
		int mod = 0;
		int numbers = 0;
		logger.debug("numbersAfterSplitting length = " + length);
		logger.debug("numbersAfterSplitting encoding = " + encoding);

		// Ceiling division of length by segment width: 850 ASCII chars give 2 remainder 50, so 3
		// segments; 800 chars give exactly 2. An unknown encoding returns 0.
		if (encoding == ASCII_ENCODING)
		{
			mod = length%(ASCII_LENGTH);
			if (mod == 0)
			{
				numbers = length/ASCII_LENGTH;
			}
			else
			{
				numbers = length/ASCII_LENGTH + 1;
			}
		}
		else if (encoding == GB_ENCODING)
		{
			mod = length%(GB_LENGTH);
			logger.debug("numbersAfterSplitting mod = " + mod);
			if (mod == 0)
			{
				numbers = length/GB_LENGTH;
			}
			else
			{
				numbers = length/GB_LENGTH + 1;
			}
		}
		
		logger.debug("numbersAfterSplitting numbers = " + numbers);
		return numbers;
	}

	/**
	 * 更新interface表中短信记录
	 * @params - message ShortMessage 待修改的短信消息 
	 */
	public void updateMessage(ShortMessage message)
	{
		int status = message.getStatus();
		int id = message.getId();
		String doneTime = message.getDoneTime();
		String srcMobile = message.getSrcMobile();

		// Writes STATUS, DONETIME and SRCMOBILE for the row whose numeric ID matches, and leaves
		// RETRY and the other columns as they are. A null doneTime or srcMobile is stored as the
		// text 'null' by escapeQuotes.
		String sqlstr = new StringBuffer("UPDATE TD_SEC_SMS_INTERFACE SET STATUS = ").append(status).append(", ")
		.append("DONETIME = '").append(escapeQuotes(doneTime)).append("', ")
		.append("SRCMOBILE = '").append(escapeQuotes(srcMobile)).append("' ")
		.append("WHERE ID = ").append(id).toString();

		logger.debug("updateMessage sqlstr = " + sqlstr);
		
		DBUtil dbUtil = new DBUtil();
		try
		{
			// A SQLException is only logged and printed, so the caller cannot tell that the update
			// failed.
			dbUtil.executeUpdate(sqlstr);
		}
		catch (SQLException e)
		{
			logger.debug("updateMessage SQLException :" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 从数据库获取待发送的短信列表
	 * @return List - 获取的短信列表
	 */
	public List fetchMessages()
	{
		List messageList = new LinkedList();

		// Copies the fetched array into a LinkedList; a null or empty array gives an empty list,
		// never null.
		ShortMessage[] messages = getMultipleMsg();

		if (messages != null && messages.length > 0)
		{
			for (int i=0; i<messages.length; i++)
			{
				messageList.add(messages[i]);
			}

			return messageList;
		}
		return messageList;
	}
	/**
	 * 将消息的状态更新为request的状态
	 * @params - messages List - 需要进行状态更新的MESSAGE列表
	 * @params - status int - 需要更新成什么样的状态
	 */
	public void updateMessages(List messages, int status)
	{
		StringBuffer sqlsb = new StringBuffer();

		for (int i=0; i<messages.size(); i++)
		{
			// Elements must be Message instances, or the cast throws ClassCastException.
			Message message = (Message)messages.get(i);

			int messageId = message.getId();
			sqlsb.append(messageId).append(",");
		}

		// Drops the trailing comma: ids 5 and 7 give "5,7," and then "5,7". An empty list leaves
		// sqlsb empty, so substring(0, -1) throws StringIndexOutOfBoundsException; at least one
		// message is required.
		String ids = sqlsb.substring(0, sqlsb.length() - 1);

		String sqlstr = new StringBuffer("UPDATE TD_SEC_SMS_INTERFACE SET STATUS = ").append(status).append(" WHERE ID in (").append(ids).append(")").toString();

		logger.debug("updateMessages sqlstr = " + sqlstr);

		DBUtil dbUtil = new DBUtil();
		try
		{
			dbUtil.executeUpdate(sqlstr);
		}
		catch (SQLException e)
		{
			logger.debug("updateMessages SQLException :" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 向interface表中添加一条短信记录
	 * @param ShortMessage message 待添加的短信结构
	 * @return 添加到数据库新短信的ID
	 */
	public int addOneMsg(ShortMessage message)
	{
		int pk = 0;

		PreparedDBUtil preDBUtil = new PreparedDBUtil();

		// Values are bound as parameters, so quotes need no escaping here; SRCMOBILE and MEETINGID
		// are not written, unlike in addMultipleMsg.
		String sqlstr = "INSERT INTO TD_SEC_SMS_INTERFACE (MESSAGE_ID, CONTENT, SENDTIME, STATUS, MESSAGE_TYPE, DSTMOBILE, WORKER_NAME) VALUES(?,?,?,?,?,?,?)";
		logger.debug("addOneMsg sqlstr = " + sqlstr);
		try
		{
			preDBUtil.preparedInsert(sqlstr);

			preDBUtil.setString(1, message.getMessageId());
			preDBUtil.setString(2, message.getContent());
			preDBUtil.setString(3, message.getSendTime());
			preDBUtil.setInt(4, message.getStatus());
			preDBUtil.setInt(5, message.getMessageType());
			preDBUtil.setString(6, message.getDstMobile());
			preDBUtil.setString(7, message.getRegisterId());

			Object obj = preDBUtil.executePrepared();

			// The object returned by executePrepared is cast to Long and narrowed to int as the
			// new key; on a SQLException pk stays 0.
			pk = ((Long)obj).intValue();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return pk;
	}

	public int[] createMessageIds (int count)
	{
		int[] messageIds = new int[count];

		// Each query advances the Oracle sequence SEQ_MESSAGE_ID, so one query runs per id
		// requested.
		String sqlstr = "SELECT SEQ_MESSAGE_ID.NEXTVAL AS MESSAGE_ID FROM DUAL";

		DBUtil dbUtil = new DBUtil();

		// The same DBUtil is reused and its row 0 read each time; a failed query leaves 0 in that
		// slot. A count of 0 gives an empty array.
		for (int i=0; i<count; i++)
		{
			try
			{
				dbUtil.executeSelect(sqlstr);
				
				if (dbUtil.size() > 0)
				{
					messageIds[i] = dbUtil.getInt(0, "MESSAGE_ID");
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}

		return messageIds;
	}

	public void updateSendedMessage (ShortMessage sendRespMessage)
	{
		// Matches by MESSAGE_ID, not ID, so every row sharing that message id is updated. Rows
		// already at status 14, 15 or 16 are left alone; 14 is what synchronRPTSM writes for a
		// successful report, so this update cannot overwrite it.
		String sqlstr = new StringBuffer("UPDATE TD_SEC_SMS_INTERFACE SET STATUS = ").append(sendRespMessage.getStatus()).append(", ")
		.append("DONETIME = '").append(escapeQuotes(sendRespMessage.getDoneTime())).append("' ")
		.append("WHERE MESSAGE_ID = '").append(escapeQuotes(sendRespMessage.getMessageId())).append("' ")
		.append("AND STATUS NOT IN (").append(15).append(", ").append(14).append(", ").append(16).append(")").toString();

		logger.debug("updateSendedMessage sqlstr = " + sqlstr);

		DBUtil dbUtil = new DBUtil();
		try
		{
			dbUtil.executeUpdate(sqlstr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public List fetchMessages(String apiCode)
	{
		List messageList = new LinkedList();

		// Same list wrapping as fetchMessages(), over the private query variant below.
		ShortMessage[] messages = getMultipleMsg(apiCode);

		if (messages != null && messages.length > 0)
		{
			for (int i=0; i<messages.length; i++)
			{
				messageList.add(messages[i]);
			}

			return messageList;
		}
		return messageList;
	}
	

	private ShortMessage[] getMultipleMsg(String apiCode)
	{
		String sqlstr	 = "";
		
		String imEnabled = "false";
		
		imEnabled = StringUtils.defaultString(config.getString("imEnabled"), "false");
		
		logger.debug("imEnabled ===== " + imEnabled);

		// Selects pending outbound rows whose destination starts with '134' to '139', the range
		// the no-argument variant excludes when both flags are on. When imEnabled is not "true",
		// sqlstr stays empty.
		if (imEnabled.equals("true"))
		{
			sqlstr = "SELECT ID, MESSAGE_ID, CONTENT, DONETIME, STATUS, MESSAGE_TYPE, SRCMOBILE, DSTMOBILE, WORKER_NAME, RETRY FROM TD_SEC_SMS_INTERFACE WHERE STATUS = 0 AND MESSAGE_TYPE=0 AND SUBSTR(DSTMOBILE,0,3) BETWEEN '134' AND '139'";
		}

		logger.debug("getMultipleMsg sqlstr = " + sqlstr);

		/**
		 * 创建多条短信消息数组并初始化为null
		 */
		ShortMessage[] sms = null;

		DBUtil dbUtil = new DBUtil();
		try
		{
			dbUtil.executeSelect(sqlstr);

			if (dbUtil != null)
			{
				sms = new ShortMessage[dbUtil.size()];

				for (int i=0; i<dbUtil.size(); i++)
				{
					ShortMessage msg = new ShortMessage();

					msg.setId(dbUtil.getInt(i, "ID"));
					msg.setMessageId(dbUtil.getString(i, "MESSAGE_ID"));
					String content = StringUtils.defaultString(dbUtil.getString(i, "CONTENT"));
					msg.setContent(content);
					msg.setDoneTime(StringUtils.defaultString(dbUtil.getString(i, "DONETIME")));
					msg.setStatus(dbUtil.getInt(i, "STATUS"));
					try
					{
						boolean isAscii = this.isAsciiMsg(content);
						if (isAscii)
						{
							msg.setMessageFormat(ASCII_ENCODING);
						}
						else
						{
							msg.setMessageFormat(GB_ENCODING);
						}
						
					}
					catch (SMSHelperException e)
					{
						e.printStackTrace();
					}
					msg.setMessageType(dbUtil.getInt(i, "MESSAGE_TYPE"));
					msg.setSrcMobile(StringUtils.defaultString(dbUtil.getString(i, "SRCMOBILE")));
					msg.setDstMobile(StringUtils.defaultString(dbUtil.getString(i, "DSTMOBILE")));
					msg.setRegisterId(StringUtils.defaultString(dbUtil.getString(i, "WORKER_NAME")));
					// Same rule as in the no-argument variant: RETRY must parse as an integer.
					msg.setRetry(Integer.parseInt(StringUtils.defaultString(dbUtil.getString(i, "RETRY"))));
					logger.debug("multiMsg[" + i + "] = " + msg.getContent());

					sms[i] = msg;
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return sms;
	}

	public void addErrorMessage(ShortMessage message)
	{
		DBUtil dbUtil = new DBUtil();

		// INSERT ... SELECT * copies the whole row, so TD_SEC_SMS_ERROR must have the same columns
		// in the same order. The numeric ID is written as a quoted literal, and the database
		// converts it.
		String sqlstr = new StringBuffer("INSERT INTO TD_SEC_SMS_ERROR SELECT * FROM TD_SEC_SMS_INTERFACE WHERE ID = '").append(message.getId()).append("'").toString();

		logger.debug("addOneErrorMsg sqlstr = " + sqlstr);

		try
		{
			dbUtil.executeInsert(sqlstr);

			logger.debug("addErrorMessage TO TD_SEC_SMS_ERROR: messageId = " + message.getMessageId());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	public void removeMessage(ShortMessage message)
	{
		DBUtil dbUtil = new DBUtil();

		// When moving a row to the error table, addErrorMessage must run before this delete, since
		// afterwards there is nothing left to copy.
		String sqlstr = new StringBuffer("DELETE TD_SEC_SMS_INTERFACE WHERE ID = '").append(message.getId()).append("'").toString();

		logger.debug("removeMessage sqlstr = " + sqlstr);

		try
		{
			dbUtil.executeDelete(sqlstr);

			logger.debug("removeMessage FROM TD_SEC_SMS_INTERFACE: messageId = " + message.getMessageId());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public List fetchErrorMessages()
	{
		// Only error rows with RETRY below 3 and a nonzero STATUS are returned, so a row drops out
		// once its retry count reaches 3; RETRY must parse as an integer.
		String sqlstr = "SELECT ID, MESSAGE_ID, CONTENT, STATUS, MESSAGE_TYPE, SRCMOBILE, DSTMOBILE, WORKER_NAME, SENDTIME, RETRY FROM TD_SEC_SMS_ERROR WHERE RETRY < 3 AND STATUS <> 0 ";

		List messageList = new LinkedList();

		DBUtil dbUtil = new DBUtil();

		try
		{
			dbUtil.executeSelect(sqlstr);

			if (dbUtil != null)
			{
				for (int i=0; i<dbUtil.size(); i++)
				{
					ShortMessage msg = new ShortMessage();

					msg.setId(dbUtil.getInt(i, "ID"));
					msg.setMessageId(dbUtil.getString(i, "MESSAGE_ID"));
					msg.setContent(StringUtils.defaultString(dbUtil.getString(i, "CONTENT")));
					msg.setStatus(dbUtil.getInt(i, "STATUS"));
					msg.setMessageType(dbUtil.getInt(i, "MESSAGE_TYPE"));
					msg.setSrcMobile(StringUtils.defaultString(dbUtil.getString(i, "SRCMOBILE")));
					msg.setDstMobile(StringUtils.defaultString(dbUtil.getString(i, "DSTMOBILE")));
					msg.setRegisterId(StringUtils.defaultString(dbUtil.getString(i, "WORKER_NAME")));
					msg.setSendTime(StringUtils.defaultString(dbUtil.getString(i, "SENDTIME")));
					msg.setRetry(Integer.parseInt(StringUtils.defaultString(dbUtil.getString(i, "RETRY"))));

					messageList.add(msg);
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return messageList;
	}

	public void setExit (int exit)
	{
		// No WHERE clause, so every row of TD_SMS_EXIT gets the value; getExit reads it back.
		String sqlstr = new StringBuffer("UPDATE TD_SMS_EXIT SET EXIT = ").append(exit).toString();
		
		DBUtil dbUtil = new DBUtil();
		try
		{
			dbUtil.executeUpdate(sqlstr);
			logger.debug("set all thread exit.");
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public int getExit ()
	{
		String sqlstr = "SELECT EXIT FROM TD_SMS_EXIT";

		int exit = 0;

		DBUtil dbUtil = new DBUtil();
		try
		{
			dbUtil.executeSelect(sqlstr);

			if (dbUtil != null)
			{
				// Reads EXIT from the first row; a SQLException leaves the result at 0.
				exit = dbUtil.getInt(0, "EXIT");
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return exit;
	}


	public void resetMessages ()
	{
		// Puts rows in status 99 or 11 back to 0, the status that the fetch queries and
		// synchronSendSM select, so those rows are picked up again.
		String sqlstr = "UPDATE TD_SEC_SMS_INTERFACE SET STATUS = 0 WHERE STATUS IN (99, 11)";
		
		DBUtil dbUtil = new DBUtil();
		try
		{
			dbUtil.executeUpdate(sqlstr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	
	public void resetMessages (int recoveryDuration)
	{
		long currTime = (new Date()).getTime();
		
		// DONETIME is treated as milliseconds since the epoch. A status-99 row is reset, and its
		// DONETIME cleared, when DONETIME plus recoveryDuration seconds is not before now. With
		// recoveryDuration 60, 60000 ms are added, so a row done 10 seconds ago is reset and one
		// done 2 minutes ago is not. The product is int arithmetic and overflows above 2147483
		// seconds.
		String sqlstr = new StringBuffer("UPDATE TD_SEC_SMS_INTERFACE SET STATUS = 0 ,DONETIME = ''  WHERE (DONETIME + ").append(recoveryDuration * 1000).append(") >= ")
		.append(currTime).append(" AND STATUS = ").append(99).toString();
		
		logger.debug("resetMessages sqlstr = " + sqlstr);
		
		DBUtil dbUtil = new DBUtil();
		try
		{
			dbUtil.executeUpdate(sqlstr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void updateMessage(ShortMessage message, int retry)
	{
		int status = message.getStatus();
		int id = message.getId();
		String doneTime = message.getDoneTime();
		String srcMobile = message.getSrcMobile();

		// Same as updateMessage(ShortMessage), but also sets RETRY to the given count.
		String sqlstr = new StringBuffer("UPDATE TD_SEC_SMS_INTERFACE SET STATUS = ").append(status).append(", ")
		.append("DONETIME = '").append(escapeQuotes(doneTime)).append("', ")
		.append("SRCMOBILE = '").append(escapeQuotes(srcMobile)).append("', RETRY = ").append(retry).append(" ")
		.append("WHERE ID = ").append(id).toString();

		logger.debug("updateMessage sqlstr = " + sqlstr);
		
		DBUtil dbUtil = new DBUtil();
		try
		{
			dbUtil.executeUpdate(sqlstr);
		}
		catch (SQLException e)
		{
			logger.debug("updateMessage SQLException :" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	private static String escapeQuotes(Object value)
	{
		// Doubles each single quote so the value stays inside an SQL string literal: it's becomes
		// it''s. String.valueOf turns null into the text null.
		return String.valueOf(value).replaceAll("'", "''");
	}
	
	public int getRandomID()
	{
		Random random = new Random();
		
		// A new Random on each call; because the bound is exclusive, the result lies from 0 to
		// 99999998.
		return random.nextInt(99999999);
	}
	
	/*
	 * 从SMC 数据库SMS交互表中取出待下发短信，插入到SMCPP MySQL数据库API下发表中
	 */
	public void synchronSendSM(String apiCode){
		
		String tablename = new StringBuffer("api_mt_").append(apiCode).toString();
		
		// Selects pending outbound rows for destinations starting 134 to 139 that are not yet
		// transferred (DBFLAG=0) and whose SRCMOBILE equals the api code.
		String SQL_SELECT = new StringBuffer("SELECT ID,MESSAGE_ID, CONTENT, DSTMOBILE ").append(
				 "FROM TD_SEC_SMS_INTERFACE WHERE STATUS = 0 AND MESSAGE_TYPE=0 ").append(
				 "AND SUBSTR(DSTMOBILE,0,3) BETWEEN '134' AND '139' ").append(
				 "AND DBFLAG=0 AND SRCMOBILE='").append(apiCode).append("'").toString();
		 
		String SQL_INSERT = new StringBuffer("INSERT INTO ").append(tablename).append("(SM_ID,MOBILES,CONTENT) VALUES (?,?,?)").toString();
		
		// The row ID is appended per message; setting DBFLAG=1 keeps the row from being selected
		// again.
		String SQL_UPDATE = "UPDATE TD_SEC_SMS_INTERFACE SET DBFLAG=1 WHERE ID=";
		
		Connection con1 = null;
		Connection con2 = null;
		Statement  stmt1 = null;
		PreparedStatement stmt2 = null;
		ResultSet rs1 = null;
		
		try {
			// Only con2, from mysqldataSource, runs with auto-commit off; con1 is left as the data
			// source hands it out.
			con2 = mysqldataSource.getConnection();	
			con2.setAutoCommit(false);
			con1 = oracledataSource.getConnection();	
		    stmt1 = con1.createStatement();
		    stmt2 = con2.prepareStatement(SQL_INSERT);
		    
		    logger.debug(SQL_SELECT);
			rs1 = stmt1.executeQuery(SQL_SELECT);
			
	        List sms = new ArrayList();
	        
	        while(rs1.next()){
	        	String messageId = rs1.getString("MESSAGE_ID");
	        	
	        	String content = StringUtils.defaultString(rs1.getString("CONTENT"));
	        	String dstMobiles = StringUtils.defaultString(rs1.getString("DSTMOBILE"));
	        	int id = rs1.getInt("ID");
	        	
	        	// The delimiter comes from config, or is ";" when blank, and replaceAll treats it
	        	// as a regex. Example: "111;222" becomes "111,222", and a MESSAGE_ID "123;456" is
	        	// cut to "123".
	        	String delim = StringUtils.defaultString(StringUtils.trimToNull(config.getString("delim")), ";");
	        	dstMobiles = dstMobiles.replaceAll(delim, ",");	        	
	        	messageId = messageId.split(delim)[0];
	        	try
				{
					// An SMSHelperException for one row is printed and that row skipped; the
					// remaining rows still go through.
					boolean isLongMsg = this.isLongMsg(content);
					
					if (isLongMsg)
					{
						String[] multiContent = null;
						
						boolean isAscii = this.isAsciiMsg(content);
						if (isAscii)
						{
							multiContent = this.splitMessage(content, ASCII_ENCODING);
						}
						else
						{
							multiContent = this.splitMessage(content, GB_ENCODING);
						}
						
						/* 将分割后的短信数组，插入信息 */
						for (int i=0; i<multiContent.length; i++)
						{
							// Each segment becomes its own row to insert, sharing the source ID
							// and message id, so 850 ASCII chars give three inserts.
							ShortMessage msg = new ShortMessage();
							msg.setId(id);
							msg.setMessageId(messageId);
							msg.setDstMobile(dstMobiles);
							msg.setContent(multiContent[i]);
							sms.add(msg);
						}
					}
					else
					{
						ShortMessage msg = new ShortMessage();
						msg.setId(id);
						msg.setMessageId(messageId);
						msg.setDstMobile(dstMobiles);
						msg.setContent(content);
						sms.add(msg);
					}
				}
				catch (SMSHelperException e)
				{
					e.printStackTrace();
				}
	        }
	        
	        
			StringBuffer values = new StringBuffer();
	        StringBuffer ids = new StringBuffer();
	        
			for (int i = 0; i < sms.size(); i++)
			{
				ShortMessage msg = (ShortMessage) sms.get(i);
	
				ids.setLength(0);
				
				ids.append(msg.getId());
	
				// SM_ID is bound as a long, so the first part of the message id must be numeric;
				// otherwise NumberFormatException escapes the SQLException handler.
				stmt2.setLong(1, Long.parseLong(msg.getMessageId()));
				stmt2.setString(2, msg.getDstMobile());
				stmt2.setString(3, msg.getContent());
	
				String temp_update = new StringBuffer(SQL_UPDATE).append(ids.toString()).toString();
				
				logger.debug(SQL_INSERT);
				stmt2.addBatch();
				logger.debug(temp_update);
				// A segmented message adds one DBFLAG update per segment for the same ID, and the
				// repeats set the same value.
				stmt1.addBatch(temp_update);
				
			}

			// The inserts run first, then the DBFLAG updates, then con2 commits; a SQLException
			// from either batch rolls back the uncommitted inserts.
			stmt2.executeBatch();
			stmt1.executeBatch();
			con2.commit();
		}catch (SQLException e)
		{
			try {
				if (con2 != null) con2.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (stmt1 != null) stmt1.close();
				if (rs1 != null) rs1.close();
				if (con1 != null) con1.close();
				if (stmt2 != null) stmt2.close();
				if (con2 != null) con2.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return ;
	}
	
	/*
	 * 从SMCPP MySQL数据库API上行表中取出短信，插入到SMC 数据库SMS交互表中
	 */
	public void synchronReceiveSM(String apiCode){

		String tablename = new StringBuffer("api_mo_").append(apiCode).toString();
		
		String SQL_INSERT = "INSERT INTO TD_SEC_SMS_INTERFACE(ID,MESSAGE_ID, CONTENT, DSTMOBILE,MESSAGE_TYPE) VALUES(?,?,?,?,?)";
		
		// Reads every row of api_mo_<apiCode> with no filter; once copied, each row is deleted by
		// AUTO_SN.
		String SQL_SELECT = new StringBuffer("SELECT AUTO_SN,SM_ID,MOBILE,CONTENT FROM ").append(tablename).toString();
		
		String SQL_DELETE = new StringBuffer("DELETE ").append(tablename).append(" WHERE AUTO_SN=").toString();
		
		Connection con1 = null;
		Connection con2 = null;
		PreparedStatement  stmt1 = null;
		Statement stmt2 = null;
		ResultSet rs2 = null;
		try {
			con1 = oracledataSource.getConnection();
			// Here con1, from oracledataSource, has auto-commit off, so the inserts commit only at
			// the end.
			con1.setAutoCommit(false);
			con2 = mysqldataSource.getConnection();
			stmt1 = con1.prepareStatement(SQL_INSERT);
			stmt2 = con2.createStatement(); 
			logger.debug(SQL_SELECT);
			rs2 = stmt2.executeQuery(SQL_SELECT);
			
			List sms = new ArrayList();
	        
	        while(rs2.next()){
	        	String messageId = StringUtils.defaultString(rs2.getString("SM_ID"));
	        	
	        	String content = StringUtils.defaultString(rs2.getString("CONTENT"));
	        	// The MOBILE column is stored as DSTMOBILE and SM_ID as MESSAGE_ID.
	        	String dstMobiles = StringUtils.defaultString(rs2.getString("MOBILE"));
	        	int id = rs2.getInt("AUTO_SN");
	        	
	        	ShortMessage msg = new ShortMessage();
				msg.setId(id);
				msg.setMessageId(messageId);
				msg.setDstMobile(dstMobiles);
				msg.setContent(content);
				sms.add(msg);
	        }
			
	        StringBuffer ids = new StringBuffer();
	        // New IDs come from SEQ_MESSAGE_ID through DBUtil, outside con1, one per row in list
	        // order, so messageids[i] pairs with sms.get(i). A failed sequence read leaves 0 for
	        // that row.
	        int[] messageids = createMessageIds(sms.size());
	        
			for (int i = 0; i < sms.size(); i++)
			{
				ShortMessage msg = (ShortMessage) sms.get(i);
	
				ids.setLength(0);
				
				ids.append(msg.getId());
				stmt1.setInt(1, messageids[i]);
				stmt1.setString(2, msg.getMessageId());
				stmt1.setString(3, msg.getContent());
				stmt1.setString(4, msg.getDstMobile());
				stmt1.setInt(5, MESSAGE_TYPE_RECEIVE);
	
				String temp_update = new StringBuffer(SQL_DELETE).append(ids.toString()).toString();
				
				logger.debug(SQL_INSERT);
				stmt1.addBatch();
				logger.debug(temp_update);
				stmt2.addBatch(temp_update);
				
			}

			// Inserts on con1 run before the deletes on con2, and con1 commits last, so a failure
			// in either batch rolls back the inserts.
			stmt1.executeBatch();
			stmt2.executeBatch();
			con1.commit();
		} catch (SQLException e)
		{
			try {
				if (con1 != null) con1.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (rs2 != null) rs2.close();
				if (stmt2 != null) stmt2.close();
				if (con2 != null) con2.close();
				if (stmt1 != null) stmt1.close();
				if (con1 != null) con1.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return ;
	}
	
	/*
	 * 根据SMCPP MySQL数据库状态报告表更新SMC 数据库SMS交互表中的短信状态
	 */
	public void synchronRPTSM(String apiCode){	
		
		String tablename = new StringBuffer("api_rpt_").append(apiCode).toString();
		
		String SQL_SELECT = new StringBuffer("SELECT AUTO_SN,SM_ID,RPT_CODE,RPT_DESC FROM ").append(tablename).toString();
    	
    	Connection con1 = null;
		Connection con2 = null;
		Statement  stmt1 = null;
		Statement stmt2 = null;
		ResultSet rs2 = null;
		try {
			con1 = oracledataSource.getConnection();
			con1.setAutoCommit(false);
			con2 = mysqldataSource.getConnection();
			stmt1 = con1.createStatement();
			stmt2 = con2.createStatement(); 
			logger.debug(SQL_SELECT);
			rs2 = stmt2.executeQuery(SQL_SELECT);
			
			List sms = new ArrayList();
	        
	        while(rs2.next()){
	        	String messageId = StringUtils.defaultString(rs2.getString("SM_ID"));
	        	
	        	// getInt returns 0 for an SQL NULL, so a report with no RPT_CODE counts as
	        	// success.
	        	int rpt_code = rs2.getInt("RPT_CODE");
	        	String rpt_desc = StringUtils.defaultString(rs2.getString("RPT_DESC"));
	        	
	        	int id = rs2.getInt("AUTO_SN");
	        	
	        	ShortMessage msg = new ShortMessage();
				msg.setId(id);
				msg.setMessageId(messageId);
				msg.setRpt_code(rpt_code);
				msg.setRpt_desc(rpt_desc);
				sms.add(msg);
	        }
			for (int i = 0; i < sms.size(); i++) {
				ShortMessage msg = (ShortMessage) sms.get(i);
				
				String SQL_UPDATE = "";
				// A success report sets STATUS to 14 on every row with that MESSAGE_ID. Any other
				// code resets DBFLAG to 0, so synchronSendSM sends the row again as long as its
				// STATUS is still 0.
				if(msg.getRpt_code()==MESSAGE_RPT_SUCCESS){
					SQL_UPDATE = new StringBuffer("UPDATE TD_SEC_SMS_INTERFACE SET STATUS=").append(14).append(" WHERE ").append(" MESSAGE_ID=?").toString();
				}else{
					SQL_UPDATE = new StringBuffer("UPDATE TD_SEC_SMS_INTERFACE SET DBFLAG=0 WHERE ").append(" MESSAGE_ID=?").toString();
				}
				String SQL_DELETE = new StringBuffer("DELETE ").append(tablename).append(" WHERE AUTO_SN=").append(msg.getId()).toString();

				// A fresh PreparedStatement per report, closed in finally even when the update
				// throws.
				PreparedStatement updateStmt = con1.prepareStatement(SQL_UPDATE);
				try
				{
					updateStmt.setString(1, msg.getMessageId());
					updateStmt.executeUpdate();
				}
				finally
				{
					updateStmt.close();
				}
				// The report row is deleted on con2 right after its update; only con1 is committed
				// or rolled back here.
				stmt2.executeUpdate(SQL_DELETE);	
			}
			con1.commit();
		}catch (SQLException e)
		{
			try {
				if (con1 != null) con1.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (rs2 != null) rs2.close();
				if (stmt2 != null) stmt2.close();
				if (con2 != null) con2.close();
				if (stmt1 != null) stmt1.close();
				if (con1 != null) con1.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
    	
	}
	/**
	 * 定时对短信下发，回复，接受表数据库来回进行同步操作
	 * 
	 */
	public void synchronData(){
		
		// Api codes come from config split on ";", and default to "1"; for example, "1;2" runs the
		// three steps for code 1 and then for code 2.
		String apiNum = StringUtils.defaultString(config.getString("apiCodes"), "1");
		String[] apiCodes = apiNum.split(";");
		for (int i = 0; i < apiCodes.length; i++) 
		{
			// Per code, pending rows are sent, then delivery reports applied, then inbound rows
			// copied. Each step opens its own connections and handles its own SQLException, so
			// such a failure in one step does not stop the next.
			synchronSendSM(apiCodes[i]);
			synchronRPTSM(apiCodes[i]);
			synchronReceiveSM(apiCodes[i]);
		}
	}
	public DataSource getMysqldataSource() {
		return mysqldataSource;
	}

	public void setMysqldataSource(DataSource mysqldataSource) {
		this.mysqldataSource = mysqldataSource;
	}

	public DataSource getOracledataSource() {
		return oracledataSource;
	}

	public void setOracledataSource(DataSource oracledataSource) {
		this.oracledataSource = oracledataSource;
	}
	
	public String getMeetingIDbyMessageID(String msgID){
		// Returns the MEETINGID of the first matching row, or an empty string when no row matches,
		// the column is null or the query fails.
		String sqlstr = new StringBuffer("SELECT MEETINGID FROM TD_SEC_SMS_INTERFACE WHERE MESSAGE_ID ='").append(escapeQuotes(msgID)).append("'").toString();

		logger.debug("getMeetingID sqlstr = " + sqlstr);
		
		DBUtil dbUtil = new DBUtil();
		
		String meetingid ="";
		try
		{
			dbUtil.executeSelect(sqlstr);
			if(dbUtil!=null &&dbUtil.size()>0){
				meetingid = StringUtils.defaultString(dbUtil.getString(0, "MEETINGID"));
			}
			
		}
		catch (SQLException e)
		{
			logger.debug("updateMessage SQLException :" + e.getMessage());
			e.printStackTrace();
		}
		
		return meetingid;
	}
}
