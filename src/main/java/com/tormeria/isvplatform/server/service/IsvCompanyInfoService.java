/*
 * Service contract for company records: saving from a request view object, lookup by id, hospital
 * id or hospital name, a detail view, and a paged list returned as a PageHelper PageInfo, with
 * every result wrapped in BaseResponse.
 */
package com.tormeria.isvplatform.server.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.isvplatform.server.model.IsvCompanyInfoEntity;
import com.tormeria.isvplatform.server.vo.ReqPageListVo;
import com.tormeria.isvplatform.server.vo.ReqSaveIsvCompanyInfoVo;
import com.tormeria.isvplatform.server.vo.RespIsvCompanyDetailVo;
import com.tormeria.isvplatform.server.vo.RespPageListVo;
import com.github.pagehelper.PageInfo;

import java.util.List;

public interface IsvCompanyInfoService {

    BaseResponse save(ReqSaveIsvCompanyInfoVo reqIsvCompanyInfoVo);

    BaseResponse<IsvCompanyInfoEntity> getById(Integer id);

    BaseResponse<RespIsvCompanyDetailVo> getDetailById(Integer id);

    BaseResponse<PageInfo<RespPageListVo>> pageList(ReqPageListVo req);

    BaseResponse<IsvCompanyInfoEntity> getByHospitalId(String hospitalId);

    BaseResponse<List<RespPageListVo>> getByHospitalName(String hospitalName);
}
