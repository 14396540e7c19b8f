package com.tormeria.isvplatform.server.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * @Description: 第三方主体信息表
 */
@Data
@TableName("isv_company_info")
public class IsvCompanyInfoEntity {
	// ID
	@TableId(type = IdType.AUTO)
	private Integer id;
	// 第三方平台ID
	private Integer isvId;
	// 注册状态
	private Integer status;
	// 医院ID
	private String hospitalId;
	// 医院名称
	private String hospitalName;
	// 公司名称
	private String companyName;
	// 公司主体信息代码
	private String companyCode;
	// 公司代码证件类型
	private Integer companyCodeType;
	// 法人姓名
	private String legalPersonaName;
	// 法人微信
	private String legalPersonaWechat;
	// 联系人手机号
	private String componentPhone;
}
