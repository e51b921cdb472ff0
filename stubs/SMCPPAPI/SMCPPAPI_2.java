/*
 * Stand-in for the SMS gateway vendor's client (package SMCPPAPI), which no registry serves and which
 * drives a modem device. Written from the calls in com.meltano.smcpp.Modem; see README.
 * The gateway is a folder (gateway.GatewayFolder): sent messages are appended to outbox.txt as
 * "id<TAB>destination<TAB>source<TAB>format<TAB>text"; received messages are the lines of inbox.txt,
 * "sender<TAB>text", the sender with its two-digit network prefix. Each message written queues a send
 * report, a line of reports.txt: "id<TAB>destination<TAB>source<TAB>time done<TAB>result" (1 delivered).
 */
package SMCPPAPI;

import gateway.GatewayFolder;

import java.sql.Timestamp;
import java.util.List;

public class SMCPPAPI_2 {

    public static final String OUTBOX = "outbox.txt";
    public static final String INBOX = "inbox.txt";
    public static final String REPORTS = "reports.txt";

    public int Sms_Init(int userId, String user, String password, String host, int port) {
        System.out.println("SMCPPAPI stand-in: module " + userId + " connected to " + GatewayFolder.dir());
        return GatewayFolder.connect() ? 0 : 1;
    }

    public int GetModule(byte deviceId, byte moduleId, byte moduleType, byte workType, SMCPPGetModuleResp resp) {
        resp.Result = GatewayFolder.connect() ? 0 : 1;
        return resp.Result;
    }

    public int Sms_Cleanup() {
        System.out.println("SMCPPAPI stand-in: Sms_Cleanup");
        return 0;
    }

    /** answers 0, or 1 when the outbox can't be written */
    public int SendSM(byte[] messageId, String dstMobile, String srcMobile, int messageLevel, String atTime,
            int messageFormat, byte[] msgContent, byte routeType) {
        String id = new String(messageId);
        if (!GatewayFolder.append(OUTBOX, id + "\t" + dstMobile + "\t" + srcMobile + "\t" + messageFormat + "\t"
                + new String(msgContent))) {
            return 1;
        }
        GatewayFolder.report(REPORTS, id + "\t" + dstMobile + "\t" + srcMobile + "\t"
                + new Timestamp(System.currentTimeMillis()) + "\t1");
        return 0;
    }

    /** sends msgIds[i] to dstMobiles[i]; answers the number written */
    public int SendMultiSM(byte[][] msgIds, int count, String[] dstMobiles, String srcMobile, int messageLevel,
            String atTime, int messageFormat, byte[] msgContent, byte routeType, int[] sendResults, int timeout) {
        int written = 0;
        for (int i = 0; i < count; i++) {
            sendResults[i] = SendSM(msgIds[i], dstMobiles[i], srcMobile, messageLevel, atTime, messageFormat,
                    msgContent, routeType);
            if (sendResults[i] == 0) {
                written++;
            }
        }
        return written;
    }

    public int GetRevCount() {
        return GatewayFolder.lines(INBOX).size();
    }

    /** takes the first line of the inbox; answers 1 when there is none */
    public int GetRevMsg(SMCPPGetRevMsgResp resp) {
        List<String> taken = GatewayFolder.take(INBOX, 1);
        if (taken.isEmpty()) {
            return 1;
        }
        String[] fields = taken.get(0).split("\t", 2);
        resp.Srcterminal_id = fields[0];
        String text = fields.length > 1 ? fields[1] : "";
        resp.Msg_Fmt = text.chars().allMatch(c -> c < 128) ? 0 : 1;
        resp.MsgContent = text.getBytes();
        resp.Result = 1;
        return 0;
    }

    /** hands out one queued report (Count 1), or Count 0 */
    public int GetSendResult(SMCPPGetSendResultResp resp) {
        for (String line : GatewayFolder.take(REPORTS, 1)) {
            String[] fields = line.split("\t");
            resp.MsgID = fields[0];
            resp.DestAddrIsdnNum = fields[1];
            resp.ModuleIsdnNum = fields[2];
            resp.DoneTime = fields[3];
            resp.Result = Integer.parseInt(fields[4].trim());
            resp.Count = 1;
        }
        return 0;
    }
}
