/*
 * Runs a polling loop against one device. Each pass first checks the shared exit flag through
 * SMSHelper.getExit. It then fetches inbound messages, fills in missing ids and a send time, and
 * stores them as one batch. After sleeping receiveTimeout milliseconds, it applies each send
 * result from the device through updateSendedMessage, sleeping the same interval after each one.
 * On exit, it destroys the device, waits ten seconds and ends the thread.
 */
package com.meltano.smcpp;

import com.meltano.smcpp.exception.SMSHelperException;
import com.meltano.smcpp.util.ConfigBundle;
import com.meltano.smcpp.util.SMSHelper;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 类描述：收取短信线程
 * 
 */
public class ReceiveThread extends Thread {

    /**
     * 成员变量描述：用于收取短信的设备号
     */
    private Device device;

    /**
     * 成员变量描述：日志记录对象的引用
     */
    private Logger logger = Logger.getLogger(ReceiveThread.class);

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
     * 
     * @param device
     *            用于收取短信的设备
     */
    public ReceiveThread(Device device) {

        // Each thread builds its own SMSHelper and ConfigBundle.
        smsHelper = new SMSHelper();
        config = new ConfigBundle();
        this.device = device;

    } //end of constructor

    /**
     * 方法描述：class run()
     * 
     */
    public void run() {
        //		收取短信线程

        while (true) {

            //        	中途退出
            if (getExit() == Constant.THREAD_STATUS_EXIT) {
                logger.debug("ReceiveThread is exiting,please wait.....");
                // The SendThread for the same modem also calls destroy when it sees the exit flag.
                this.device.destroy();
                try {
                    sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }//系统停止,时间足够,以便所有数据都处理完毕
                return;
            } //end of if

            //收取短信,本次收到的条数

            List rcvMessages = this.device.receiveMessages();

            //    存入短信数据库

            logger.info(new StringBuffer("receive message number equal ")
                    .append(rcvMessages != null ? rcvMessages.size() : 0)
                    .toString());

            // Modem.receiveMessages returns a list that may be empty but is never null; an empty
            // list gives zero-length arrays, and addMultipleMsg is still called with an empty
            // array.
            ShortMessage[] messages = new ShortMessage[rcvMessages.size()];

            //短信id数组
            int[] messageIds = this.smsHelper.createMessageIds(rcvMessages
                    .size());

            for (int i = 0; i < rcvMessages.size(); i++) {

                messages[i] = (ShortMessage) rcvMessages.get(i);
                
                // A generated id is used only when the message has no id of its own, but a fresh
                // block of ids is requested on every pass.
                if(messages[i].getMessageId()==null||"".equals(messages[i].getMessageId())){
                	messages[i].setMessageId(String.valueOf(messageIds[i]));
                }
                
                // The time the message is stored here is recorded as its send time, next to the
                // done time Modem already set.
                messages[i].setSendTime(new Timestamp(new Date().getTime())
                        .toString());

            } //end of for
            
            try {
                // When the batch fails to store, the exception is only printed, and those messages
                // are not received again.
                this.smsHelper.addMultipleMsg(messages);
            } catch (SMSHelperException e) {
                e.printStackTrace();
            }

            //系统返回数据之间的时间间隔
            long receiveTimeout = Long.parseLong(StringUtils.defaultString(
                    StringUtils.trimToNull(this.config.getString("receiveTimeout")), "5000"));
            // A missing or blank receiveTimeout means 5000 ms; non-numeric text throws
            // NumberFormatException, which ends this thread.
            try {
                //暂停receiveTimeout毫秒
                Thread.sleep(receiveTimeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Send results are fetched only after the receive pause, and each update is followed
            // by another pause of the same length.
            List sendResMsgs = this.device.receiveSendResponseMessages();
            if (sendResMsgs != null) {
                Iterator it = sendResMsgs.iterator();
                while (it.hasNext()) {
                    ShortMessage sendRespMessage = (ShortMessage) it.next();
                    this.smsHelper.updateSendedMessage(sendRespMessage);
                    //系统设置发送调用函数的间隔.参考读取到的配置文件数据
                    
                    try {
                        Thread.sleep(receiveTimeout);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        } //end of while

    } //end of method run()

    private int getExit() {
        return this.smsHelper.getExit();
    }
} //end of class declaration
