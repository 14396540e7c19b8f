/*
 * Service contract returning the list of platform entities wrapped in BaseResponse.
 */
package com.tormeria.isvplatform.server.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.isvplatform.server.model.IsvPlatformInfoEntity;

import java.util.List;

public interface IsvPlatformInfoService {

    BaseResponse<List<IsvPlatformInfoEntity>> getList();
}
