/*
 * Applies for a mini-program for each selected company. It loads the companies and the platforms
 * with their current counts, assigns each company that has no platform to the first platform under
 * the quota, and calls the create endpoint with that platform's access token. It then saves the
 * company status and replaces the company's apply record. Platform counts change only in the
 * in-memory DTO list for this call, so companies later in the loop see slots taken by earlier
 * ones. getToken reads the verify ticket from Redis and caches the access token there.
 */
package com.tormeria.isvplatform.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.HttpUtils;
import com.tormeria.isvplatform.server.common.ProjProperties;
import com.tormeria.isvplatform.server.common.config.MyMapTypeAdapter;
import com.tormeria.isvplatform.server.dao.IsvApplyInfoDao;
import com.tormeria.isvplatform.server.dao.IsvCompanyInfoDao;
import com.tormeria.isvplatform.server.dao.IsvPlatformInfoDao;
import com.tormeria.isvplatform.server.dto.IsvPlatformInfoDto;
import com.tormeria.isvplatform.server.model.IsvApplyInfoEntity;
import com.tormeria.isvplatform.server.model.IsvCompanyInfoEntity;
import com.tormeria.isvplatform.server.model.IsvPlatformInfoEntity;
import com.tormeria.isvplatform.server.service.IsvApplyInfoService;
import com.tormeria.isvplatform.server.service.impl.baseservice.IsvCompanyBaseserviceImpl;
import com.tormeria.isvplatform.server.util.RedisUtil;
import com.tormeria.isvplatform.server.vo.RespIsvCompanyDetailVo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IsvApplyinfoServiceImpl implements IsvApplyInfoService {

    private static final Logger log = LoggerFactory.getLogger(IsvApplyinfoServiceImpl.class);

    @Autowired
    IsvCompanyInfoDao isvCompanyInfoDao;

    @Autowired
    IsvPlatformInfoDao isvPlatformInfoDao;

    @Autowired
    IsvApplyInfoDao isvApplyInfoDao;

    @Autowired
    ProjProperties projProperties;

    @Autowired
    RedisUtil redisUtil;

    @Autowired
    IsvCompanyBaseserviceImpl isvCompanyBaseservice;

    /**
     * Per-platform cap: a platform whose count is 30 or more is skipped, while one at 29 takes the
     * company and rises to 30.
     */
    private static final Integer PLAT_TOTAL = 30;

    /**
     * 申请开通小程序
     */
    @Override
    public BaseResponse apply(List<Integer> ids) {

        // Each company ends up in exactly one of these two lists, and the branch taken decides
        // which.
        List<RespIsvCompanyDetailVo> successList = new ArrayList<>();

        List<RespIsvCompanyDetailVo> failList = new ArrayList<>();
        // 获取机构信息
        List<IsvCompanyInfoEntity> companyInfoEntities = isvCompanyInfoDao.selectBatchIds(ids);

        //  获取平台信息
        // DTO包括 appid以及企业申请小程序名额
        List<IsvPlatformInfoDto> dtoList = isvPlatformInfoDao.getPlatformDto();

        // dtoMap holds the same DTO objects as dtoList, so count changes made in the loop show
        // through both; toMap throws IllegalStateException if two platforms share an id.
        Map<Integer, IsvPlatformInfoDto> dtoMap = dtoList.stream()
                .collect(Collectors.toMap(IsvPlatformInfoEntity::getId, Function.identity()));


        for (IsvCompanyInfoEntity isvCompanyInfoEntity : companyInfoEntities) {

            // The response row copies display fields from the entity; id, status and result are
            // filled in further down.
            RespIsvCompanyDetailVo respIsvCompanyDetailVo = new RespIsvCompanyDetailVo();
            respIsvCompanyDetailVo.setCompanyCode(isvCompanyInfoEntity.getCompanyCode());
            respIsvCompanyDetailVo.setCompanyCodeType(isvCompanyInfoEntity.getCompanyCodeType());
            respIsvCompanyDetailVo.setCompanyName(isvCompanyInfoEntity.getCompanyName());
            respIsvCompanyDetailVo.setHospitalName(isvCompanyInfoEntity.getHospitalName());
            respIsvCompanyDetailVo.setLegalPersonaName(isvCompanyInfoEntity.getLegalPersonaName());
            respIsvCompanyDetailVo.setLegalPersonaWechat(isvCompanyInfoEntity.getLegalPersonaWechat());

            // A new apply record is made for each company; each branch sets its result text, and
            // it is inserted at the end of the iteration.
            IsvApplyInfoEntity isvApplyInfoEntity = new IsvApplyInfoEntity();

            // 分配服务平台
            if (null == isvCompanyInfoEntity.getIsvId()) {
                // 公司的isv_id为空 需要分配平台

                for (IsvPlatformInfoDto dto : dtoList) {
                    // Only reached for a company with no platform yet; one that already has a
                    // platform keeps it, and no count changes. Platforms are tried in the order
                    // getPlatformDto returns them. For example, with counts [30, 12] the first is
                    // skipped, the second becomes 13, and its id is assigned.
                    int count = dto.getCount();
                    if (PLAT_TOTAL <= count) {
                        continue;
                    }
                    count++;
                    dto.setCount(count);
                    isvCompanyInfoEntity.setIsvId(dto.getId());
                    break;

                }
            }

            // 此时平台已满
            if (null == isvCompanyInfoEntity.getIsvId()) {

                // Still having no platform means every platform is at the cap, so the company gets
                // status 3 and is listed as failed without calling the endpoint.
                isvCompanyInfoEntity.setStatus(3);
                isvApplyInfoEntity.setApplyResult("服务平台申请小程序名额已满");

                failList.add(respIsvCompanyDetailVo);

                respIsvCompanyDetailVo.setStatus(3);
                respIsvCompanyDetailVo.setApplyResult("服务平台申请小程序名额已满");

            } else {
                // 有平台 调取接口
                String applyUrl = projProperties.getApplyApplet();

                // Request body for the create action, with values taken straight from the company
                // entity.
                Map applyParam = new HashMap<>();
                applyParam.put("name", isvCompanyInfoEntity.getCompanyName());
                applyParam.put("code", isvCompanyInfoEntity.getCompanyCode());
                applyParam.put("code_type", isvCompanyInfoEntity.getCompanyCodeType());
                applyParam.put("legal_persona_wechat", isvCompanyInfoEntity.getLegalPersonaWechat());
                applyParam.put("legal_persona_name", isvCompanyInfoEntity.getLegalPersonaName());
                applyParam.put("component_phone", isvCompanyInfoEntity.getComponentPhone());

                String applyResult = null;
                // A Gson with the custom HashMap adapter is built for each company and used both
                // for the log line and for the request body.
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(HashMap.class, new MyMapTypeAdapter<>());
                Gson gson = gsonBuilder.create();

                try {

                    log.info("applyParam{}", gson.toJson(applyParam));

                    // The platform is looked up in dtoMap by the assigned id. Any exception here,
                    // such as no cached ticket, no matching platform or a failed post, is printed
                    // and leaves applyResult null.
                    IsvPlatformInfoDto isvPlatformInfoDto = dtoMap.get(isvCompanyInfoEntity.getIsvId());
                    String token = getToken(isvPlatformInfoDto);

                    applyResult = HttpUtils.post(applyUrl + "?action=create&component_access_token=" + token, gson.toJson(applyParam));
                    log.info("applyResult{}", applyResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null applyResult parses to null, which the check below treats as a failure
                // with a null message.
                ApplyResult wxApplyResult = JSON.parseObject(applyResult, ApplyResult.class);

                // Only errcode 0 counts as success and pairs status 2 with the in-progress text; a
                // missing errcode or any other code takes the failure branch with the endpoint's
                // errmsg.
                if (null != wxApplyResult && Integer.valueOf(0).equals(wxApplyResult.getErrcode())) {
                    isvCompanyInfoEntity.setStatus(2);
                    isvApplyInfoEntity.setApplyResult("申请中");

                    respIsvCompanyDetailVo.setApplyResult("申请中");
                    respIsvCompanyDetailVo.setStatus(2);
                    successList.add(respIsvCompanyDetailVo);

                } else {
                    String errmsg = null == wxApplyResult ? null : wxApplyResult.getErrmsg();
                    isvCompanyInfoEntity.setStatus(3);
                    isvApplyInfoEntity.setApplyResult(errmsg);

                    respIsvCompanyDetailVo.setApplyResult(errmsg);
                    respIsvCompanyDetailVo.setStatus(3);

                    failList.add(respIsvCompanyDetailVo);

                }
            }
            // 更新机构的申请状态
            isvCompanyBaseservice.updateById(isvCompanyInfoEntity);

            // updateById has already saved the status and any newly assigned platform, so a
            // platform assigned in this call stays with the company whether the call succeeded or
            // failed.
            respIsvCompanyDetailVo.setId(isvCompanyInfoEntity.getId());

            isvApplyInfoEntity.setIsvCompanyId(isvCompanyInfoEntity.getId());
            isvApplyInfoEntity.setIsvId(isvCompanyInfoEntity.getIsvId());
            // The entity-based wrapper matches on the non-null isvCompanyId, so every earlier
            // apply row for this company is deleted before the new one is inserted, leaving only
            // the latest attempt.
            QueryWrapper queryWrapper = new QueryWrapper();
            IsvApplyInfoEntity entity = new IsvApplyInfoEntity();
            entity.setIsvCompanyId(isvCompanyInfoEntity.getId());
            queryWrapper.setEntity(entity);
            isvApplyInfoDao.delete(queryWrapper);
            isvApplyInfoDao.insert(isvApplyInfoEntity);

        }

        // If any company failed, only the failures are returned and the successes are left out;
        // for example, three ids with one failure return a one-element list.
        if (failList.isEmpty()) {
            return BaseResponse.success(successList);
        }
        return BaseResponse.success(failList);
    }

    /**
     * Field names match the keys of the token response, so fastjson fills them by name.
     */
    @Data
    static class WxToken {
        private String component_access_token;
        private long expires_in;
    }


    /**
     * Holds errcode and errmsg from the create response; errcode stays null when the body lacks
     * it.
     */
    @Data
    static class ApplyResult {
        private Integer errcode;
        private String errmsg;
    }

    /**
     * Returns the platform's access token. It throws if Redis has no verify ticket under the
     * platform app id. Otherwise it returns the token cached under the app id plus "token", or
     * requests a new one with app id, secret and ticket.
     */
    private String getToken(IsvPlatformInfoDto dto) throws Exception {

        log.info("平台id:{}", dto.getId());
        // The ticket check comes first, so a missing ticket throws even when a token is still
        // cached.
        if (null == redisUtil.get(dto.getIsvPlatformAppId())) {
            throw new Exception("获取微信票据失败");
        } else {
            // 微信推送 的票据
            String ticket = redisUtil.get(dto.getIsvPlatformAppId()).toString();

            String token = null;

            if (null != redisUtil.get(dto.getIsvPlatformAppId() + "token")) {

                token = redisUtil.get(dto.getIsvPlatformAppId() + "token").toString();

            } else {
                Map param = new HashMap<>();
                param.put("component_appid", dto.getIsvPlatformAppId());
                param.put("component_appsecret", dto.getIsvPlatformAppsecret());
                param.put("component_verify_ticket", ticket);

                String tokenUrl = projProperties.getWeChatToken();

                String result = null;

                // If the post throws, wxToken keeps this empty instance, so the token read below
                // is null.
                WxToken wxToken = new WxToken();
                try {
                    result = HttpUtils.post(tokenUrl, JSON.toJSONString(param));

                    wxToken = JSON.parseObject(result, WxToken.class);
                    log.info("tokenresult received:{}", null != result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                token = wxToken.getComponent_access_token();
                log.info("token obtained:{}", null != token);
                // The token is cached for a fixed 100 minutes, so later calls for this platform
                // within that time skip the HTTP request.
                redisUtil.set(dto.getIsvPlatformAppId() + "token", token, 100L, TimeUnit.MINUTES);

            }
            return token;
        }
    }
}
