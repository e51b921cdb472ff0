/*
 * Stand-in for the SMS gateway vendor's client (package SMCPPAPI), which no registry serves and which
 * drives a modem device. Written from the calls in com.meltano.smcpp.Modem; see README.
 */
package SMCPPAPI;

public class SMCPPGetModuleResp {
    public int Result;
}
