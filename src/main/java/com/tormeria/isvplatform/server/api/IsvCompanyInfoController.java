/*
 * Maps requests under /api/isvcompanyinfo onto IsvCompanyInfoService: a POST to save a record, GET
 * lookups by hospital id, by record id and by hospital name, and a POST paged listing. Each method
 * binds its input from the body or a query parameter and returns the service's response directly,
 * adding no logic of its own.
 */
package com.tormeria.isvplatform.server.api;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.isvplatform.server.model.IsvCompanyInfoEntity;
import com.tormeria.isvplatform.server.service.IsvCompanyInfoService;
import com.tormeria.isvplatform.server.vo.ReqPageListVo;
import com.tormeria.isvplatform.server.vo.ReqSaveIsvCompanyInfoVo;
import com.tormeria.isvplatform.server.vo.RespIsvCompanyDetailVo;
import com.tormeria.isvplatform.server.vo.RespPageListVo;
import com.github.pagehelper.PageInfo;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/api/isvcompanyinfo")
@RestController
public class IsvCompanyInfoController {
    @Autowired
    private IsvCompanyInfoService isvCompanyInfoService;


    @ApiOperation(value = "主体信息新增")
    @RequestMapping(value = "/save", method = RequestMethod.POST)
    public BaseResponse save(@RequestBody ReqSaveIsvCompanyInfoVo reqIsvCompanyInfoVo) {
        return isvCompanyInfoService.save(reqIsvCompanyInfoVo);
    }

    @ApiOperation(value = "主体信息查询")
    @RequestMapping(value = "/getByHospitalId", method = RequestMethod.GET)
    public BaseResponse<IsvCompanyInfoEntity> getByHospitalId(@RequestParam("hospitalId") String hospitalId) {
        return isvCompanyInfoService.getByHospitalId(hospitalId);
    }

    @ApiOperation(value = "详情")
    @RequestMapping(value = "/getDetailById", method = RequestMethod.GET)
    public BaseResponse<RespIsvCompanyDetailVo> getDetailById(@RequestParam("id") Integer id) {
        return isvCompanyInfoService.getDetailById(id);
    }

    @ApiOperation(value = "分页信息查询")
    @RequestMapping(value = "/pageList", method = RequestMethod.POST)
    public BaseResponse<PageInfo<RespPageListVo>> pageList(@RequestBody ReqPageListVo reqPageListVo) {
        return isvCompanyInfoService.pageList(reqPageListVo);
    }

    @ApiOperation(value = "搜索查询")
    @RequestMapping(value = "/getByHospitalName", method = RequestMethod.GET)
    public BaseResponse<List<RespPageListVo>> getByHospitalName(@RequestParam("hospitalName") String hospitalName) {
        return isvCompanyInfoService.getByHospitalName(hospitalName);
    }



}
