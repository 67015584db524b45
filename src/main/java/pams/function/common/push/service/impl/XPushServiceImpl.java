/*
 * Implements the push service on top of PMClient. init opens a connection, verifies it with an
 * echo and wraps it in an XPushClient. push and pushAsync share one private method: it formats and
 * deduplicates the targets, builds the message, sends it synchronously or asynchronously, and maps
 * the returned error code through XpushResult to a boolean. The class keeps no connection state of
 * its own; everything per connection travels in the XPushClient passed in.
 */
package pams.function.common.push.service.impl;

import com.xdja.pushmanagerclient.start.Message;
import com.xdja.pushmanagerclient.start.PMClient;
import com.xdja.pushmanagerclient.start.Result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import pams.function.common.push.bean.XPushClient;
import pams.function.common.push.service.XPushService;
import pams.function.common.util.JsonUtils;

@Service
public class XPushServiceImpl implements XPushService {

    private static Logger logger = LoggerFactory.getLogger(XPushServiceImpl.class);

    private static final int SUCCESS = 200;

    @Override
    public boolean push(Collection<String> pushIds, String jsonMsg, XPushClient client,String appId,String dstFormat) throws Exception{
        // Delegates with isAsync false; pushAsync below differs only in passing true.
        return push(pushIds,jsonMsg,client,false,appId,dstFormat);
    }

    @Override
    public boolean pushAsync(Collection<String> pushIds, String jsonMsg, XPushClient client,String appId,String dstFormat) throws Exception{
        return push(pushIds,jsonMsg,client,true,appId,dstFormat);
    }

    private boolean push(Collection<String> pushIds, String jsonMsg,XPushClient client, boolean isAsync,String appId,String dstFormat) {
        logger.info("本次推送数量:{}",pushIds == null ? 0 :pushIds.size());
        if (logger.isDebugEnabled()){
            logger.debug("推送2.0批量发送通知jsonMsg{},pushIds{}",jsonMsg,pushIds);
        }
        // Request id is the current millis times 100000 plus a random 0..99999, e.g. millis 5 and
        // random 42 give 500042; two ids from the same millisecond clash only if the random parts
        // match.
        long reqId = System.currentTimeMillis()*100000+new Random().nextInt(100000);
        //封装接收人的id
        Set<String> dstUsers = new HashSet<>();

        // pushIds must be non-null here, since it is iterated directly.
        for (String pushId : pushIds) {
            // Each id is inserted into dstFormat, e.g. "%s_x" with "SM1111" gives "SM1111_x"; the
            // Set drops ids that format to the same string, so each target is sent once.
            dstUsers.add(String.format(dstFormat,pushId));
        }
        // The synchronous call takes this List copy, while the asynchronous call takes the Set
        // itself.
        List<String> dstUserList = new ArrayList<>(dstUsers);
        //封装text
        Message message = new Message(new Message.Builder().con(jsonMsg).exp(10000000L).sid(client.getCaller()).st(System.currentTimeMillis()));
        if (logger.isDebugEnabled()){
            logger.debug("推送2.0同步批量发送通知内容为;{}", JsonUtils.toJsonStr(message));
        }
        Result result;
        List<String> devTypes = new ArrayList<>();
        devTypes.add("ad");
        // Stays 0 if the call returns null; 0 matches no XpushResult, so that case ends in the
        // failure branch.
        int resultCode = 0;
        if (isAsync) {
            result = client.getPmClient().asyncSendMsgByUser(reqId, client.getCaller(), appId , message, dstUsers, client.getSendMode(), devTypes, "");
            if (logger.isDebugEnabled()){
                logger.debug("推送2.0异步批量发送通知结果为:{}", JsonUtils.toJsonStr(result));
            }
            if (result != null) {
                resultCode = result.getErrcode();
            }
        } else {
            result = client.getPmClient().sendMsgByUser(reqId, client.getCaller(), appId , message, dstUserList, client.getSendMode(), devTypes, "");
            if (logger.isDebugEnabled()){
                logger.debug("推送2.0同步批量发送通知结果为:{}", JsonUtils.toJsonStr(result));
            }
            if (result != null) {
                resultCode = result.getErrcode();
            }
        }

        // Codes 200, 201 and 552 count as success; any other known code, or an unknown code that
        // maps to null, returns false.
        XpushResult xpushResult = XpushResult.getByCode(resultCode);
        if (xpushResult != null && xpushResult.asSuccess){
            logger.info("推送结果code:{}, msg:{}", xpushResult.getCode(), xpushResult.getMsg());
            return  true;
        }else {
            if (xpushResult != null){
                logger.error("xpush推送结果code:{}, msg:{}", xpushResult.getCode(), xpushResult.getMsg());
            }else {
                logger.error("推送2.0同步批量发送通知结果失败:{}", JsonUtils.toJsonStr(resultCode));
            }
            return false;
        }
    }

    @Override
    public XPushClient init(String host, int port, String caller, int sendModel) throws Exception {
        XPushClient client = null;
        // Uses the same millis-times-100000-plus-random scheme as push; the id is stored in the
        // client for shutDown.
        long initReqId = System.currentTimeMillis()*100000+new Random().nextInt(100000);
        PMClient pmClient = new PMClient(host, port);
        boolean init = pmClient.init(initReqId);
        if (init) {
            // A successful init alone is not accepted. The echo must also return "echo", otherwise
            // the connection is shut down, this throws and no client is returned.
            try {
                if (!"echo".equals(echo(pmClient, caller))){
                    throw new Exception("初始化推送客户端请检查配置项目或者网络环境");
                }
            } catch (Exception e) {
                pmClient.shutDown(initReqId);
                throw e;
            }
            client = new XPushClient();
            client.setCaller(caller);
            client.setInitReqId(initReqId);
            client.setSendMode(sendModel);
            client.setPmClient(pmClient);
            logger.info("初始化推送客户端成功");
        }else {
            logger.error("初始化推送客户端失败");
            throw new Exception("初始化推送客户端失败");
        }
        return client;
    }

    @Override
    public String echo(PMClient pmClient, String caller) throws Exception {
        // Uses a fixed request id of -1 and the payload "echo"; init treats any other reply as a
        // failed connection.
        return pmClient.echo(-1L, caller, "echo", null);
    }

    @Override
    public void shutDown(XPushClient client) throws Exception {
        // A null client or a client without a PMClient is ignored.
        if (client != null && client.getPmClient() != null){
            logger.warn("开始关闭推送......");
            client.getPmClient().shutDown(client.getInitReqId());
            logger.warn("关闭推送结束");
        }
    }

    /**
     * Table of push result codes; asSuccess, not the code, decides what push returns.
     */
    private enum XpushResult {

        SUCCESS(200,"success",true), PARTLY_SUCCESS(201,"部分成功",true),
        UNWORKING(550,"服务器处于非Working状态",false), NONRESULT(551,"请求结果不存在",false),
        WRONGPARAM(552,"参数错误(有可能是有终端用户未连接)",true), SERVER_ERR(553,"内部错误",false),
        REQUEST_TOOFAST(554,"操作请求超速",false),SERVER_UNUSED(555,"服务未启用",false),
        USERNUM_OVERFLOW(556,"发送用户数量超限",false), MSG_OVERLENGTH(557,"消息长度超长(最长2048)",false);

        private int code;
        private String msg;
        /**
         * 是否正常推送
         */
        private boolean asSuccess;

        XpushResult(int code,String msg,boolean asSuccess){
            this.code = code;
            this.msg = msg;
            this.asSuccess = asSuccess;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public boolean isAsSuccess() {
            return asSuccess;
        }

        /**
         * Linear scan over all constants; returns null for a code not in the table.
         */
        public static XpushResult getByCode(int code){
            for(XpushResult r:XpushResult.values()){
                if(code == r.code){
                    return r;
                }
            }
            return null;
        }
    }
}
