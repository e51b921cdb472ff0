/*
 * Stand-in for the SMS gateway vendor's client (package SMCPPAPI), which no registry serves and which
 * drives a modem device. Written from the calls in com.meltano.smcpp.Modem; see README.
 */
package SMCPPAPI;

public class SMCPPGetRevMsgResp {
    /** sender as the network gives it, with its two-digit prefix */
    public String Srcterminal_id;
    public int Msg_Fmt;
    public byte[] MsgContent;
    /** 1 when a message was read */
    public int Result;
}
