package com.tormeria.isvplatform.server.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * @Description: 第三方平台信息表
 */
@Data
@TableName("isv_platform_info")
public class IsvPlatformInfoEntity {
	// ID
	@TableId(type = IdType.AUTO)
	private Integer id;
	// 第三方平台名称
	private String isvPlatformName;
	// 第三方平台appid
	private String isvPlatformAppId;
	// 第三方平台appsecret
	private String isvPlatformAppsecret;
	// 状态 1:使用中
	private Integer status;
}
