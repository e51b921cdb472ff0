/*
 * Stand-in for the IM gateway vendor's client (package com.jasson.im.api), which no registry serves.
 * Written from the calls in com.meltano.smcpp.IM; see README.
 * The gateway is a folder (gateway.GatewayFolder): sent messages are appended to im-outbox.txt as
 * "smId<TAB>number<TAB>text", one line per number; received messages are the lines of im-inbox.txt,
 * "mobile<TAB>smId<TAB>text". Each line written queues a report, a line of im-reports.txt:
 * "smId<TAB>number<TAB>code" (0 delivered).
 */
package com.jasson.im.api;

import gateway.GatewayFolder;

import java.util.List;

public class APIClient {

    public static final String OUTBOX = "im-outbox.txt";
    public static final String INBOX = "im-inbox.txt";
    public static final String REPORTS = "im-reports.txt";

    public int init(String host, String loginName, String password, String apiCode) {
        System.out.println("IM API stand-in: " + loginName + " (apiCode " + apiCode + ") connected to "
                + GatewayFolder.dir());
        return GatewayFolder.connect() ? 0 : 1;
    }

    public void release() {
        System.out.println("IM API stand-in: release");
    }

    /** answers 0, or 1 when the outbox can't be written */
    public int sendSM(String mobile, String content, long smId) {
        return sendSM(new String[] {mobile}, content, smId);
    }

    public int sendSM(String[] mobiles, String content, long smId) {
        int result = 0;
        for (int i = 0; i < mobiles.length; i++) {
            if (GatewayFolder.append(OUTBOX, smId + "\t" + mobiles[i] + "\t" + content)) {
                GatewayFolder.report(REPORTS, smId + "\t" + mobiles[i] + "\t0");
            } else {
                result = 1;
            }
        }
        return result;
    }

    /** the lines of the inbox, which is emptied */
    public MOItem[] receiveSM() {
        List<String> lines = GatewayFolder.take(INBOX, Integer.MAX_VALUE);
        MOItem[] items = new MOItem[lines.size()];
        for (int i = 0; i < items.length; i++) {
            String[] fields = lines.get(i).split("\t", 3);
            items[i] = new MOItem(fields[0], Long.parseLong(fields[1].trim()), fields.length > 2 ? fields[2] : "");
        }
        return items;
    }

    /** the queued reports, which are taken out */
    public RPTItem[] receiveRPT() {
        List<String> lines = GatewayFolder.take(REPORTS, Integer.MAX_VALUE);
        RPTItem[] items = new RPTItem[lines.size()];
        for (int i = 0; i < items.length; i++) {
            String[] fields = lines.get(i).split("\t");
            items[i] = new RPTItem(Long.parseLong(fields[0].trim()), fields[1], Integer.parseInt(fields[2].trim()));
        }
        return items;
    }
}
