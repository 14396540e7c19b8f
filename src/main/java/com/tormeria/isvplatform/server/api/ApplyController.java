/*
 * Exposes one POST endpoint that takes a batch of ids from the JSON body and passes them to
 * IsvApplyInfoService, returning that service's response unchanged.
 */
package com.tormeria.isvplatform.server.api;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.isvplatform.server.service.IsvApplyInfoService;
import com.tormeria.isvplatform.server.vo.ReqApplyVo;

import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/api")
@RestController
public class ApplyController {

    @Autowired
    IsvApplyInfoService isvApplyInfoService;

    @ApiOperation(value = "小程序批量申请")
    @RequestMapping(value = "apply", method = RequestMethod.POST)
    public BaseResponse apply(@RequestBody ReqApplyVo reqApplyVo){
        // Only the id list is handed on; if getIds() returns null, that null goes to the service
        // as is.
        return isvApplyInfoService.apply(reqApplyVo.getIds());
    }

}
