// Stand-in for ru.cdc.optimum.ConnectionParameters of the sync platform: the server address and
// timeouts that SyncManager sets, kept as values (no connection is made).
package ru.cdc.optimum;

public class ConnectionParameters {

    private String hostName;
    private int portNumber;
    private int readTimeout;
    private boolean secure;

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void useSecureConnection(boolean secure) {
        this.secure = secure;
    }
}
