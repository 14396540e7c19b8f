/*
 * Offers one read-only GET endpoint that returns the platform records from IsvPlatformInfoService
 * inside a BaseResponse.
 */
package com.tormeria.isvplatform.server.api;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.isvplatform.server.model.IsvPlatformInfoEntity;
import com.tormeria.isvplatform.server.service.IsvPlatformInfoService;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 平台查询接口
 */
@RequestMapping("/api/platform")
@RestController
public class IsvPlatformController {

    /**
     * This is package-private field injection, set by Spring after construction, so it is null if
     * the controller is created with new outside the container.
     */
    @Autowired
    IsvPlatformInfoService isvPlatformInfoService;

    @ApiOperation(value = "平台查询")
    @RequestMapping(value = "/getlist", method = RequestMethod.GET)
    public BaseResponse<List<IsvPlatformInfoEntity>> getlist(){
        return isvPlatformInfoService.getList();
    }

}
