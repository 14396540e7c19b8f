/*
 * Service contract for applying for mini-programs for a list of company ids.
 */
package com.tormeria.isvplatform.server.service;

import com.tormeria.framework.response.BaseResponse;

import java.util.List;

public interface IsvApplyInfoService {

    BaseResponse apply(List<Integer> ids);
}
