/*
 * Wraps an SMCPPAPI_2 gateway client as a Device for one module. The constructor reads the gateway
 * host and port from ConfigBundle, and init opens the gateway session and then asks for a module.
 * sendMessage checks whether the destination string holds the configured delimiter: if it does,
 * the message goes out as one group send (SendMultiSM), and if not, as a single SendSM.
 * receiveMessages turns the inbound messages waiting at the gateway into ShortMessage objects.
 * receiveSendResponseMessages turns one send result into a status-update message. SMCPP calls init
 * before any thread uses the device.
 */
package com.meltano.smcpp;

import SMCPPAPI.SMCPPAPI_2;
import SMCPPAPI.SMCPPGetModuleResp;
import SMCPPAPI.SMCPPGetRevMsgResp;
import SMCPPAPI.SMCPPGetSendResultResp;

import com.meltano.smcpp.util.ConfigBundle;
import com.meltano.smcpp.util.SMSHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 类描述：通过短信网关收发短信的Modem模块
 * 
 */
public class Modem implements Device {

    /**
     * 成员变量描述：专门读取配置文件的类的对象实例
     */
    private ConfigBundle config = null;

    /**
     * 成员变量描述：封装了对短信中心调用方法的类对象实例
     */
    private SMCPPAPI_2 smcppapi = new SMCPPAPI_2();

    /**
     * 成员变量描述：模块号
     */
    private int userId;

    /**
     * 成员变量描述：手机号码
     */
    private String mobile;

    /**
     * Gateway host from the config key "host", or "localhost" when that key is null.
     */
    private String host;

    private int port;

    /**
     * deviceId, moduleId, moduleType and workType are passed as they are to GetModule in init, and
     * nothing in this class changes them.
     */
    private byte deviceId = -1;

    private byte moduleId = -1;

    private byte moduleType = 0;

    private byte workType = 4;

    private String imEnable;

    /**
     * 成员变量描述：日志记录对象的引用
     */
    private Logger logger = Logger.getLogger(Modem.class);

    /**
     * 构造函数描述：class constructor
     * 
     * @param userId
     *            Modem模块编号
     * @param mobile
     *            Modem模块的手机号码
     */
    public Modem(int userId, String mobile) {

        // The gateway user id is the module number plus 1000, so module 0 from SMCPP becomes 1000;
        // the debug line for userId below logs the raw parameter, not this sum.
        this.userId = 1000 + userId;
        this.mobile = mobile;

        config = new ConfigBundle();
        host = StringUtils.defaultString(config.getString("host"), "localhost");
        // defaultString only replaces null, so an empty "port" value reaches parseInt and throws
        // NumberFormatException from the constructor.
        port = Integer.parseInt(StringUtils.defaultString(
                config.getString("port"), "8800"));

        logger.debug(new StringBuffer("mobile = ").append(mobile).toString());
        logger.debug(new StringBuffer("userId = ").append(userId).toString());
        logger.debug(new StringBuffer("host = ").append(host).toString());
        logger.debug(new StringBuffer("port = ").append(port).toString());

    } // end of constructor

    /**
     * 方法描述：init the modem device to prepare for send or receive message
     * 
     * @return 返回值描述：int
     */
    public int init() {

        //初始化modem到短信网关
        int initValue = smcppapi.Sms_Init(this.userId, "", "", this.host,
                this.port);

        logger.debug(new StringBuffer("init return value = ").append(initValue)
                .toString());

        // GetModule is attempted only after a successful Sms_Init; its outcome is only logged, and
        // the method returns initValue whatever GetModule returns.
        if (initValue == Constant.SMSINIT_SUCCESS) {
            logger.debug(new StringBuffer("init Modem[").append(this.userId)
                    .append("] success").toString());

            // The response object is passed to GetModule, and its Result field is read for the log
            // line after the call.
            SMCPPGetModuleResp smcppGetModuleResp = new SMCPPGetModuleResp();
            //获取当前模块 
            int getModuleValue = smcppapi.GetModule(this.deviceId, this.moduleId,
                    this.moduleType, this.workType, smcppGetModuleResp);

            logger.debug(new StringBuffer().append("getModule return value = ")
                    .append(getModuleValue).append(", ").append(
                            "smcppGetModuleResp result = ").append(
                            smcppGetModuleResp.Result).toString());

            if (getModuleValue == Constant.GETMODULE_SUCCESS) {
                logger.debug("getModule success");
            }
        }

        return initValue;
    }

    /**
     * 方法描述：destroy the modem device
     * 
     * @return 返回值描述：int
     */
    public int destroy() {

        //从短信网关销毁
        int retVal = smcppapi.Sms_Cleanup();

        logger.debug(new StringBuffer("destroy return value = ").append(retVal)
                .toString());

        return retVal;
    }

    /**
     * 方法描述：send a message through this device
     * 
     * @param message
     *            短信对象本身
     * @return 返回值描述：int 发送结果
     */
    public int sendMessage(Message message) {

        int sendVal = 0;
        // The cast requires a ShortMessage; any other Message type throws ClassCastException
        // before anything is sent.
        ShortMessage shortMessage = (ShortMessage) message;

        String dstMobile = shortMessage.getDstMobile();

        logger.debug(new StringBuffer("dstMobile = ").append(
                shortMessage.getDstMobile()).toString());

        // The delimiter is the trimmed "delim" value, with ";" when it is missing or blank; for
        // example, "13800000001;13800000002" contains ";" and takes the group-send branch.
        logger.debug(new StringBuffer("delim == ").append(
                this.config.getString("delim")).toString());

        logger.debug(new StringBuffer("shortMessage type == ").append(
                shortMessage.getMessageType()).toString());

        //接收方包含多个手机号码时群发
        if (dstMobile.indexOf(StringUtils.defaultString(
                StringUtils.trimToNull(this.config.getString("delim")), ";")) != -1) {

            logger
                    .debug("this message is sent to multiple dstMobiles");
            // The group path splits the destinations and message ids itself and returns a count of
            // successful sends, not a gateway status.
            sendVal = sendMultiMessages(message);
            // A positive success count from the group send is folded to 0, so callers see the
            // single-send result value; a count of 0 (no number sent) is SEND_OTHER, and negative
            // values pass through.
            if (sendVal > 0) {
                sendVal = Constant.SEND_SUCCESS;
            } else if (sendVal == 0) {
                sendVal = Constant.SEND_OTHER;
            }
        } else {

            // The gateway id is the message's MESSAGE_ID in platform-default bytes, which send
            // reports are matched on.
            byte messageId[] = shortMessage.getMessageId().getBytes();

            // The sender is always this module's own number; priority 0, an empty schedule time
            // and routeType 1 are fixed for every single send.
            String srcMobile = this.mobile;
            int messageLevel = 0;
            int messageFormat = shortMessage.getMessageFormat();

            String atTime = "";

            // The content is encoded with the platform default charset whatever messageFormat
            // says; the format value is only passed alongside the bytes.
            byte msgContent[] = message.getContent().getBytes();

            byte routeType = 1;
            sendVal = smcppapi.SendSM(messageId, dstMobile, srcMobile,
                    messageLevel, atTime, messageFormat, msgContent, routeType);

            logger.info(new StringBuffer("send sm status====")
                    .append(sendVal).toString());

        }

        return sendVal;

    }

    /**
     * Splits the destination string and the message id string with the same delimiter, which
     * String.split treats as a regular expression, and sends one batch. The two lists are paired
     * by index: "a;b" with ids "101;102" sends id "101" to "a" and id "102" to "b". count comes
     * from the destinations, so msgIds may be longer or shorter than count.
     */
    public int sendMultiMessages(Message message) {

        ShortMessage shortMessage = (ShortMessage) message;
        String messageId = shortMessage.getMessageId();
        String dstMobile = shortMessage.getDstMobile();

        String delim = StringUtils.defaultString(
                StringUtils.trimToNull(this.config.getString("delim")), ";");

        String dstMobiles[] = dstMobile.split(delim);
        String messageIds[] = messageId.split(delim);

        byte msgIds[][] = new byte[messageIds.length][];
        for (int i = 0; i < messageIds.length; i++) {
            msgIds[i] = messageIds[i].getBytes();
        }

        int count = dstMobiles.length;
        logger.debug(new StringBuffer("count = ").append(count).toString());

        String srcMobile = this.mobile;
        int messageLevel = 0;

        int messageFormat = shortMessage.getMessageFormat();

        String atTime = "";

        byte msgContent[] = message.getContent().getBytes();

        byte routeType = 1;
        // A missing or blank timeout is 5000, as in SendThread; other text must be an integer, or
        // NumberFormatException is thrown before anything is sent.
        int timeout = Integer.parseInt(StringUtils.defaultString(
                StringUtils.trimToNull(this.config.getString("timeout")), "5000"));

        // One result slot per destination, in the same order as dstMobiles.
        int[] sendResults = new int[count];
        int successCount = smcppapi.SendMultiSM(msgIds, count, dstMobiles,
                srcMobile, messageLevel, atTime, messageFormat, msgContent,
                routeType, sendResults, timeout);

        logger.debug(new StringBuffer("群发短信的成功发送条数:").append(successCount)
                .toString());

        return successCount;

    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 方法描述：receive message from chinese such as : UCS-2
     * 
     * @return 返回值描述：List 收到的ShortMessage列表
     */
    public List receiveMessages() {

        // GetRevCount is read once, and GetRevMsg is then called exactly that many times; a count
        // of zero or less skips the loop and returns an empty list, so the result is never null.
        List rcvMessages = new ArrayList();
        int rcvCount = smcppapi.GetRevCount();

        logger.debug(new StringBuffer("receiveMessage rcvCount = ").append(
                rcvCount).toString());

        int rcvResult;

        if (rcvCount > 0) {

            for (int i = 0; i < rcvCount; i++) {
                SMCPPGetRevMsgResp rcvMsg = new SMCPPGetRevMsgResp();
                rcvResult = smcppapi.GetRevMsg(rcvMsg);

                logger.debug(new StringBuffer(
                        "receiveMessages rcvResult = ").append(rcvResult)
                        .toString());

                // Only reads that return RECEIVE_SUCCESS are turned into messages, and of those
                // only the ones whose Result is positive are added.
                if (rcvResult == Constant.RECEIVE_SUCCESS) {

                    ShortMessage message = new ShortMessage();

                    logger.debug(new StringBuffer("response mobile no : ")
                            .append(rcvMsg.Srcterminal_id).toString());
                    //去掉回传手机号码的前两位前缀

                    message.setSrcMobile(this.mobile);

                    // The roles are swapped for inbound mail: the remote sender goes into
                    // dstMobile after its first two characters are dropped (for example "0012345"
                    // becomes "12345"), and this module's number goes into srcMobile; an id
                    // shorter than two characters throws StringIndexOutOfBoundsException.
                    String desMobile = rcvMsg.Srcterminal_id.substring(2);

                    message.setDstMobile(desMobile);

                    message.setMessageFormat(rcvMsg.Msg_Fmt);

                    // The bytes are decoded with the platform default charset, while Msg_Fmt is
                    // only stored on the message.
                    message.setContent(new String(rcvMsg.MsgContent));
                    message.setMessageType(SMSHelper.MESSAGE_TYPE_RECEIVE);
                    //接收到移动网络发送的回执时间

                    message.setDoneTime(new Timestamp(new Date().getTime())
                            .toString());
                    message.setStatus(7);
                    //接收到数据

                    if (rcvMsg.Result > 0) {
                        //加入返回列表
                        rcvMessages.add(message);

                    }

                } //end of if

            } //end of for

            return rcvMessages;

        } else {
            return rcvMessages;
        }

    } //end of receiveMessages

    /**
     * Makes one GetSendResult call per invocation, so the list holds at most one message even when
     * Count is greater than 1; when the call fails or Count is zero, an empty list is returned.
     */
    public List receiveSendResponseMessages() {

        List sendresmsgs = new ArrayList();

        SMCPPGetSendResultResp sendResp = new SMCPPGetSendResultResp();

        // Built before the result is known and dropped unless the call succeeds with a positive
        // Count.
        ShortMessage sendRespMessage = new ShortMessage();
        int rcvResult = smcppapi.GetSendResult(sendResp);

        if (rcvResult == Constant.SENDRESP_SUCCESS) {

            if (sendResp.Count > 0) {

                sendRespMessage.setMessageId(sendResp.MsgID);
                sendRespMessage.setDstMobile(sendResp.DestAddrIsdnNum);
                sendRespMessage.setDoneTime(sendResp.DoneTime);
                sendRespMessage.setSrcMobile(sendResp.ModuleIsdnNum);
                sendRespMessage.setMessageType(SMSHelper.MESSAGE_TYPE_SENDRESPONSE);
                // A gateway Result of 1 maps to status 14, 0 maps to 15, and any other value maps
                // to 16.
                if (sendResp.Result == 1) {
                    sendRespMessage.setStatus(14);
                } else if (sendResp.Result == 0) {
                    sendRespMessage.setStatus(15);
                } else
                    sendRespMessage.setStatus(16);

                sendresmsgs.add(sendRespMessage);

            }
        }

        return sendresmsgs;
    }

} // end of class declaration
