package com.tormeria.isvplatform.server.vo;

import lombok.Data;

/**
 * @Description: 小程序主体信息保存 - 请求实体类
 */
@Data
public class ReqSaveIsvCompanyInfoVo {
	// ID
	private Integer id;
	// 法人姓名
	private String legalPersonaName;
	// 法人微信
	private String legalPersonaWechat;
	// 公司名称
	private String companyName;
	// 公司代码证件类型
	private Integer companyCodeType;
	// 公司主体信息代码
	private String companyCode;
	// 联系人手机号
	private String componentPhone;
	// 医院ID
	private String hospitalId;
	// 医院名称
	private String hospitalName;
}
