/*
 * Holds one initialized push connection: the PMClient, the caller id used as sender, the send mode
 * constant, and the request id passed to init. XPushServiceImpl.init fills it, and push and
 * shutDown read it back.
 */
package pams.function.common.push.bean;

import com.xdja.pushmanagerclient.start.PMClient;

public class XPushClient {

    /**
     * 间接发送模式
     */
    public static final int SENDMODEL_INDIRECT = 2;
    /**
     * 直接发送模式
     */
    public static final int SENDMODEL_DIRECT = 4;

    //初始化的请求id
    private long initReqId;
    //推送客户端
    private PMClient pmClient;
    //客户标识
    private String caller;
    //发送模式：SENDMODEL_DIRECT直接发送; SENDMODEL_INDIRECT间接发送
    private int sendMode;

    /**
     * shutDown passes this same id back to PMClient.shutDown, so it must be the id used when the
     * client was initialized.
     */
    public long getInitReqId() {
        return initReqId;
    }

    public void setInitReqId(long initReqId) {
        this.initReqId = initReqId;
    }

    public PMClient getPmClient() {
        return pmClient;
    }

    public void setPmClient(PMClient pmClient) {
        this.pmClient = pmClient;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public int getSendMode() {
        return sendMode;
    }

    public void setSendMode(int sendMode) {
        this.sendMode = sendMode;
    }
}
