/*
 * Stand-in for the SMS gateway vendor's client (package SMCPPAPI), which no registry serves and which
 * drives a modem device. Written from the calls in com.meltano.smcpp.Modem; see README.
 */
package SMCPPAPI;

public class SMCPPGetSendResultResp {
    /** number of reports handed out: 1 or 0 */
    public int Count;
    public String MsgID;
    public String DestAddrIsdnNum;
    public String DoneTime;
    public String ModuleIsdnNum;
    /** 1 delivered */
    public int Result;
}
