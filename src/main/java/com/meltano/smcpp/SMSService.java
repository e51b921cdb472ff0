/*
 * Turns one send request into stored ShortMessage records for the sending pipeline. The content
 * format is chosen first, because splitting long content depends on it. Each part becomes one
 * record addressed to the full destination string, with an id field that holds one generated id
 * per destination, joined by ";". All records are stored in one addMultipleMsg call with status
 * not sent.
 */
package com.meltano.smcpp;

import com.meltano.smcpp.exception.SMSHelperException;
import com.meltano.smcpp.util.ConfigBundle;
import com.meltano.smcpp.util.SMSHelper;

import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 类描述：消息服务类, 长短信先拆分后再保存
 * 
 */
public class SMSService implements MessageService {

    /**
     * 成员变量描述：日志记录对象的引用
     */
    private Logger logger = Logger.getLogger(SMSService.class);

    /**
     * 成员变量描述：工具类
     */
    private SMSHelper smsHelper = null;

    /**
     * 成员变量描述：配置文件
     */
    private ConfigBundle config = null;

    /**
     * 构造函数描述：class constructor
     */
    public SMSService() {

        smsHelper = new SMSHelper();
        config = new ConfigBundle();

    } //end of constructor

    /**
     * Returns 0 when the records are stored, and also when there is nothing to store (no
     * destination tokens); returns -1 when SMSHelper throws.
     */
    public int sendMessage(String content, String dstMobile,
            String registerId, String meetingID) {
        boolean isLongMsg = false;
        //消息格式：默认发送英文8位
        int msgFormat = SMSHelper.ASCII_ENCODING;
        String[] splittedMessages = null;
        try {
            // The format has to be known before splitting, because splitMessage takes it as an
            // argument.
            msgFormat = getMessageFormat(content);
            isLongMsg = this.smsHelper.isLongMsg(content);
            if (isLongMsg) {
                splittedMessages = this.smsHelper.splitMessage(content,
                        msgFormat);
            } else {
                splittedMessages = new String[1];
                splittedMessages[0] = content;
            }
            int nCount = splittedMessages.length;
            String delim = StringUtils.defaultString(
                    StringUtils.trimToNull(this.config.getString("delim")), ";");
            // StringTokenizer treats each character of delim as a separator and skips empty
            // tokens, so "a;;b;" counts 2; a null dstMobile throws NullPointerException here.
            int nNum = new StringTokenizer(dstMobile, delim).countTokens();
            // One id is needed per part per destination: 2 parts sent to 3 numbers need 6 ids.
            int nMessageIds = nCount * nNum;
            logger.debug(new StringBuffer("nCount = ").append(nCount).append(
                    ", nNUm = ").append(nNum).append(",nMessageIds = ").append(
                    nMessageIds).toString());
            if (nMessageIds > 0) {
                // Part i, destination j takes messageIds[i*nNum+j]; with nNum 3, part 1 gets the
                // ids at indices 3, 4 and 5.
                int[] messageIds = smsHelper.createMessageIds(nMessageIds);
                ShortMessage[] messages = new ShortMessage[nCount];
                for (int i = 0; i < nCount; i++) {
                    messages[i] = new ShortMessage();
                    String messageId = "";
                    for (int j = 0; j < nNum; j++) {
                        messageId = new StringBuffer(messageId).append(
                                messageIds[i * nNum + j]).append(";")
                                .toString();
                        logger.debug(new StringBuffer("messageIds[").append(
                                i * nNum + j).append("] = ").append(
                                messageIds[i * nNum + j]).toString());
                    }
                    // Drops the trailing ";"; nNum is at least 1 here, so the string is never
                    // empty at this point.
                    messageId = messageId.substring(0, messageId.length()
                            - 1);
                    logger.debug(new StringBuffer("messageId = ").append(
                            messageId).toString());
                    // registerId becomes the sender only when it is non-empty; SendThread later
                    // overwrites srcMobile with the device number after sending.
                    if(registerId!=null&&!registerId.equals("")){
                    	messages[i].setSrcMobile(registerId);
                    }
                    messages[i].setMessageId(messageId);
                    messages[i].setContent(splittedMessages[i]);
                    messages[i].setSendTime(new Timestamp(new Date()
                            .getTime()).toString());
                    messages[i].setMessageType(SMSHelper.MESSAGE_TYPE_SEND);
                    messages[i].setStatus(SMSHelper.STATUS_NOT_SEND);
                    // Every part keeps the whole unsplit destination string, and Modem.sendMessage
                    // decides from it whether to group-send.
                    messages[i].setDstMobile(dstMobile);
                    messages[i].setRegisterId(registerId);
                    messages[i].setMeetingID(meetingID);
                }
                this.smsHelper.addMultipleMsg(messages);
                return 0;
            }
        } catch (SMSHelperException e) {
            // The exception is printed and -1 is returned: nothing was stored.
            e.printStackTrace();
            return -1;
        }
        return 0;

    }

    /**
     * Returns ASCII_ENCODING when SMSHelper reports pure ASCII content, and GB_ENCODING otherwise;
     * SMSHelperException from the check is passed to the caller.
     */
    private int getMessageFormat(String content) throws SMSHelperException {
        //判断内容是否为英文8位
        boolean isAsciiMsg = false;
        //消息格式：默认发送英文8位
        int msgFormat = SMSHelper.ASCII_ENCODING;
        isAsciiMsg = this.smsHelper.isAsciiMsg(content);
        logger.debug(new StringBuffer("sendMessage isAsciiMsg = ").append(
                isAsciiMsg).toString());
        if (isAsciiMsg) {
            msgFormat = SMSHelper.ASCII_ENCODING;
        } else {
            //非英文内容按UCS-2格式发送
            msgFormat = SMSHelper.GB_ENCODING;
        } //end of if
        return msgFormat;
    }

} //end of class declaration
