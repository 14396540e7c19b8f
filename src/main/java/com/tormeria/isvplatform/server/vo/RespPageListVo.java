/*
 * Holds one row of a paged list result as plain fields; Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString, so no logic lives here.
 */
package com.tormeria.isvplatform.server.vo;

import lombok.Data;

/**
 * @Description 分页查询小程序入驻审核列表接口出参对象
 */
@Data
public class RespPageListVo {
    private String hospitalId;

    private String hospitalName;

    private Integer isvId;

    private String isvPlatformName;

    private String companyName;

    private Integer status;

    private String applyResult;

    private String appId;

    private String appletName;

    private String companyCode;

    private Integer companyCodeType;

    private String legalPersonaName;

    private String legalPersonaWechat;

    /**
     * Like the other Integer fields, this stays null until set, unlike a primitive int, so callers
     * must check for null before unboxing.
     */
    private Integer id;
}
