package com.tormeria.isvplatform.server.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * @Description: 小程序表
 */
@Data
@TableName("applet")
public class AppletEntity {
	// ID
	@TableId(type = IdType.AUTO)
	private Integer id;
	// 小程序appid
	private String appId;
	// 主体ID
	private Integer comId;
}
