package com.tormeria.isvplatform.server.vo;

import lombok.Data;

/**
 * @Description: 小程序主体详情
 */
@Data
public class RespIsvCompanyDetailVo {
	// 主键id
	private Integer id;
	// 公司名称
	private String companyName;
	// 第三方平台名称
	private String isvPlatformName;
	// 医院名称
	private String hospitalName;
	// 公司主体信息代码
	private String companyCode;
	// 公司主体信息代码证件类型
	private Integer companyCodeType;
	// 法人姓名
	private String legalPersonaName;
	// 法人微信
	private String legalPersonaWechat;
	// 小程序名称
	private String appletName;
	// 申请结果
	private String applyResult;
	// 小程序appid
	private String appId;
	// 注册状态
	private Integer status;


}
