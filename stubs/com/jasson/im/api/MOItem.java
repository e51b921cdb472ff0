/*
 * Stand-in for the IM gateway vendor's client (package com.jasson.im.api), which no registry serves.
 * Written from the calls in com.meltano.smcpp.IM; see README.
 */
package com.jasson.im.api;

/** a message received: the sender, the id of the message it answers (0 for none), the text */
public class MOItem {
    private String mobile;
    private long smID;
    private String content;

    public MOItem(String mobile, long smID, String content) {
        this.mobile = mobile;
        this.smID = smID;
        this.content = content;
    }

    public String getMobile() {
        return mobile;
    }

    public long getSmID() {
        return smID;
    }

    public String getContent() {
        return content;
    }
}
