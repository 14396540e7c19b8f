/*
 * Receives encrypted event pushes from the WeChat third-party platform. The signature, timestamp
 * and nonce come from the query string and the ciphertext from the JSON body; WXBizMsgCrypt
 * decrypts it using the configured token and AES key. The XML is then parsed into a map and
 * dispatched on InfoType. A component_verify_ticket is cached in Redis. A fast-registration result
 * updates the matching company's status, records an applet on success, and replaces that company's
 * apply-info row. Exceptions inside the try block are only printed, so notify still answers
 * "success" when handling fails.
 */
package com.tormeria.isvplatform.server.api;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.isvplatform.server.common.ProjProperties;
import com.tormeria.isvplatform.server.dao.AppletDao;
import com.tormeria.isvplatform.server.dao.IsvApplyInfoDao;
import com.tormeria.isvplatform.server.dao.IsvCompanyInfoDao;
import com.tormeria.isvplatform.server.dao.IsvPlatformInfoDao;
import com.tormeria.isvplatform.server.dto.ComponentVerifyTicketDto;
import com.tormeria.isvplatform.server.model.AppletEntity;
import com.tormeria.isvplatform.server.model.IsvApplyInfoEntity;
import com.tormeria.isvplatform.server.model.IsvCompanyInfoEntity;
import com.tormeria.isvplatform.server.model.IsvPlatformInfoEntity;
import com.tormeria.isvplatform.server.util.RedisUtil;
import com.tormeria.isvplatform.server.util.aes.WXBizMsgCrypt;
import com.tormeria.isvplatform.server.vo.ReqNotifyVo;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 微信通知接口
 */
@RestController
@RequestMapping(value = "/api")
public class NotifyController {

    private static final Logger log = LoggerFactory.getLogger(NotifyController.class);

    /**
     * This is the plain-text reply body that both endpoints return to WeChat.
     */
    private static final String SUCCESS = "success";

    @Autowired
    RedisUtil redisUtil;

    @Autowired
    IsvCompanyInfoDao isvCompanyInfoDao;

    @Autowired
    IsvPlatformInfoDao isvPlatformInfoDao;

    @Autowired
    IsvApplyInfoDao isvApplyInfoDao;

    @Autowired
    AppletDao appletDao;

    @Autowired
    ProjProperties projProperties;


    @ApiOperation("接收微信消息")
    @RequestMapping(value = "/notify", method = RequestMethod.POST)
    public String notify(@RequestBody ReqNotifyVo reqNotifyVo,HttpServletRequest request){
        log.info("开始获取微信推送的数据------");
        //将地址栏参数取出来
        Map<String,String[]> map = request.getParameterMap();
        log.info("map{}",JSON.toJSONString(map));
        // Each parameter is the first value of its array. If nonce, timestamp or msg_signature is
        // missing from the query string, map.get returns null and this throws outside the try
        // block, so the request fails instead of returning success.
        String nonce = map.get("nonce")[0];
        String timestamp = map.get("timestamp")[0];
        String msg_signature = map.get("msg_signature")[0];
        log.info("微信回调event中获取微信回调的信息-----------------data:{}",request.getQueryString());
        // A blank signature only logs a message and falls through to the success reply without
        // decrypting anything.
        if(StringUtils.isBlank(msg_signature)){
            log.info("没有获取到微信发送过来的消息----------");
        }else{
            try {
                log.info("reqNotifyVo:{}",JSON.toJSONString(reqNotifyVo));
                WXBizMsgCrypt pc = new WXBizMsgCrypt(projProperties.getToken(), projProperties.getEncodingAesKey(), reqNotifyVo.getAppId());
                // decryptMsg receives the query-string signature, timestamp and nonce together
                // with the Encrypt field of the body, and returns the XML text that is logged
                // below.
                String xml = pc.decryptMsg(msg_signature,timestamp,nonce,reqNotifyVo.getEncrypt());
                log.info("解密结果：{}",xml);
                XmlMapper objectMapper = new XmlMapper();
                // The XML is read twice: first into a generic Map to inspect InfoType, and again
                // into the typed DTO for ticket events.
                Map resultMap = objectMapper.readValue(xml, Map.class);
                if("component_verify_ticket".equals(resultMap.get("InfoType"))){
                    ComponentVerifyTicketDto dto = objectMapper.readValue(xml, ComponentVerifyTicketDto.class);
                    log.info("dto:{}",JSON.toJSONString(dto));
                    // The ticket is keyed by the app id from the decrypted message, not by the
                    // AppId field of the request body.
                    redisUtil.set(dto.getAppId(),dto.getComponentVerifyTicket());
                    log.info("appid:{},\n ticket{}",dto.getAppId(),dto.getComponentVerifyTicket());
                }

                //快速注册小程序结果推送消息
                if("notify_third_fasteregister".equals(resultMap.get("InfoType"))){

                    // Each toString() here throws NullPointerException if its field is absent;
                    // this happens before any database call, so the catch leaves the tables
                    // untouched.
                    String msg = resultMap.get("msg").toString();

                    String status = resultMap.get("status").toString();

                    // XmlMapper reads nested elements into nested maps, so the info element is
                    // cast to a map of its child fields.
                    final Map<String,Object> infoMap = (Map<String, Object>) resultMap.get("info");

                    String infoLegalPersonaName = infoMap.get("legal_persona_name").toString();

                    String infoLegalPersonaWechat = infoMap.get("legal_persona_wechat").toString();

                    String infoName = infoMap.get("name").toString();

                    String infoCode = infoMap.get("code").toString();

                    IsvApplyInfoEntity isvApplyInfoEntity= new IsvApplyInfoEntity();

                    String isvPlatformAppId = resultMap.get("AppId").toString();

                    QueryWrapper<IsvPlatformInfoEntity> platformInfoEntityQueryWrapper=new QueryWrapper<>();

                    IsvPlatformInfoEntity platformInfoEntity=new IsvPlatformInfoEntity();

                    platformInfoEntity.setIsvPlatformAppId(isvPlatformAppId);

                    platformInfoEntityQueryWrapper.setEntity(platformInfoEntity);

                    // The platform row is matched on isvPlatformAppId equal to the message's
                    // AppId. selectOne fails if more than one row matches, and a null result makes
                    // the next getId() throw.
                    final IsvPlatformInfoEntity isvPlatformInfoEntity = isvPlatformInfoDao.selectOne(platformInfoEntityQueryWrapper);

                    QueryWrapper<IsvCompanyInfoEntity> queryWrapper=new QueryWrapper<>();

                    IsvCompanyInfoEntity entity = new IsvCompanyInfoEntity();

                    entity.setIsvId(isvPlatformInfoEntity.getId());

                    // The company lookup requires this platform id, status 2 and the code,
                    // legal-person name, legal-person WeChat and company name from info, so only a
                    // status-2 row with exactly these values is found.
                    entity.setStatus(2);

                    entity.setCompanyCode(infoCode);

                    entity.setLegalPersonaName(infoLegalPersonaName);

                    entity.setLegalPersonaWechat(infoLegalPersonaWechat);

                    entity.setCompanyName(infoName);

                    queryWrapper.setEntity(entity);

                    // If no row matches, isvCompanyInfoEntity is null and its first use in either
                    // branch throws into the catch.
                    final IsvCompanyInfoEntity isvCompanyInfoEntity = isvCompanyInfoDao.selectOne(queryWrapper);

                    // For example, status "0" sets company status 4 and applyResult "申请成功", and
                    // inserts an applet row linking the new appid to the company id. Any other
                    // status, such as "1", sets company status 3 and stores msg as the apply
                    // result.
                    if(status.equals("0")){

                        resultMap.get("CreateTime").toString();

                        String appid = resultMap.get("appid").toString();

                        resultMap.get("auth_code").toString();

                        isvCompanyInfoEntity.setStatus(4);

                        isvCompanyInfoDao.updateById(isvCompanyInfoEntity);
                        //成功后更新applyResult
                        isvApplyInfoEntity.setApplyResult("申请成功");
                        //将成功后的appid和主体id存到数据库中
                        AppletEntity appletEntity=new AppletEntity();
                        appletEntity.setAppId(appid);
                        appletEntity.setComId(isvCompanyInfoEntity.getId());
                        appletDao.insert(appletEntity);
                    }else{
                        //申请审核失败，直接更新company表status
                        isvCompanyInfoEntity.setStatus(3);
                        isvCompanyInfoDao.updateById(isvCompanyInfoEntity);
                        //失败后更新applyResult
                        isvApplyInfoEntity.setApplyResult(msg);
                    }

                    // Both branches meet here, so the apply record gets the company id and
                    // platform id whichever result text was set.
                    isvApplyInfoEntity.setIsvCompanyId(isvCompanyInfoEntity.getId());

                    isvApplyInfoEntity.setIsvId(isvCompanyInfoEntity.getIsvId());

                    QueryWrapper queryWrapperApply=new QueryWrapper();

                    IsvApplyInfoEntity oldApplyInfoEntity = new IsvApplyInfoEntity();

                    oldApplyInfoEntity.setIsvCompanyId(isvCompanyInfoEntity.getId());

                    queryWrapperApply.setEntity(oldApplyInfoEntity);

                    // Existing apply rows for this company are deleted before the insert, so once
                    // both calls succeed the company has only this latest result.
                    isvApplyInfoDao.delete(queryWrapperApply);

                    isvApplyInfoDao.insert(isvApplyInfoEntity);
                }
            } catch (Exception e) {
                // Any failure in decryption, parsing or database work is printed and swallowed,
                // and control continues to the success reply.
                e.printStackTrace();
            }
        }
        return SUCCESS;
    }

    @ApiOperation("接收微信消息")
    @RequestMapping(value = "/{APPID}/callback", method = RequestMethod.POST)
    public String callback(@RequestBody ReqNotifyVo reqNotifyVo){
        // Messages pushed to the per-app callback path are only logged and acknowledged; they are
        // not decrypted or stored.
        log.info("reqNotifyVo{}", JSON.toJSONString(reqNotifyVo));
        return SUCCESS;
    }

}
