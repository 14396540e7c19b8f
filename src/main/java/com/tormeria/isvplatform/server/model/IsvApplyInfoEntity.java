package com.tormeria.isvplatform.server.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * @Description: 小程序申请记录表
 */
@Data
@TableName("isv_apply_info")
public class IsvApplyInfoEntity {
	// ID
	@TableId(type = IdType.AUTO)
	private Integer id;
	// 主体ID
	private Integer isvCompanyId;
	// 第三方平台ID
	private Integer isvId;
	// 申请结果
	private String applyResult;
}
