package pams.function.common.push.service;

import com.xdja.pushmanagerclient.start.PMClient;

import java.util.Collection;

import pams.function.common.push.bean.XPushClient;

/**
 * 消息推送接口
 */
public interface XPushService {
    /**
     * 初始化推送客户端
     *
     * @param host
     * @param port
     * @param caller 标识
     * @param sendModel 发送模型 {@link pams.function.common.push.bean.XPushClient#SENDMODEL_INDIRECT pams.function.common.push.bean.XPushClient#SENDMODEL_DIRECT}
     * @return
     * @throws Exception
     */
    XPushClient init(String host, int port, String caller, int sendModel) throws Exception;


    /**
     * 测试连接
     *
     * @param pmClient
     * @param caller
     * @return
     * @throws Exception
     */
    String echo(PMClient pmClient, String caller) throws Exception;


    /**
     * 关闭推送
     *
     * @param client
     * @throws Exception
     */
    void shutDown(XPushClient client) throws Exception;



    /**
     * 1对多 消息推送
     *
     * @param pushIds 目标id列表
     * @param jsonMsg 推送消息体
     * @param client  推送客户端
     * @param appId 推送业务id(与pushId搭配使用明确应用场景)，无应用场景使用默认填空
     * @param dstFormat 推送目标格式化方式 如：改变pushId(SM1111)使之变成SM1111_userType(sm主账号类型)_appId
     * @return 是否推送成功
     * @throws Exception
     */
    boolean push(Collection<String> pushIds, String jsonMsg,XPushClient client,String appId,String dstFormat) throws Exception;


    /**
     * 异步1对多 消息推送
     *
     * @param pushIds 目标id列表
     * @param jsonMsg 推送消息体
     * @param client  推送客户端
     * @param appId 推送业务id(与pushId搭配使用明确应用场景)，无应用场景使用默认填空
     * @param dstFormat 推送目标格式化方式 如：改变pushId(SM1111)使之变成SM1111_userType(sm主账号类型)_appId
     * @return 是否推送成功
     * @throws Exception
     */
    boolean pushAsync(Collection<String> pushIds, String jsonMsg,XPushClient client,String appId,String dstFormat) throws Exception;
}
