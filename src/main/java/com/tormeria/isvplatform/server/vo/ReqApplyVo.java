package com.tormeria.isvplatform.server.vo;

import java.util.List;

import lombok.Data;

/**
 * @Description: 小程序批量申请 - 请求实体类
 */
@Data
public class ReqApplyVo {
	// 主体ID列表
	private List<Integer> ids;
}
