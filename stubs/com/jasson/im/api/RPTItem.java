/*
 * Stand-in for the IM gateway vendor's client (package com.jasson.im.api), which no registry serves.
 * Written from the calls in com.meltano.smcpp.IM; see README.
 */
package com.jasson.im.api;

/** a send report: the id sent, the number, the code (0 delivered) */
public class RPTItem {
    private long smID;
    private String mobile;
    private int code;

    public RPTItem(long smID, String mobile, int code) {
        this.smID = smID;
        this.mobile = mobile;
        this.code = code;
    }

    public long getSmID() {
        return smID;
    }

    public String getMobile() {
        return mobile;
    }

    public int getCode() {
        return code;
    }
}
