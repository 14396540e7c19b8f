package com.tormeria.isvplatform.server.dto;

import com.tormeria.isvplatform.server.model.IsvPlatformInfoEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 第三方平台信息及其已分配的主体数量
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class IsvPlatformInfoDto extends IsvPlatformInfoEntity {
    // 平台下的主体数量
    private Integer count;
}
