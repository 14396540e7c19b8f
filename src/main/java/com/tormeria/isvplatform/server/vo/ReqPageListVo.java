/*
 * Paging input; pageNum counts from 1 and pageSize is the row count.
 */
package com.tormeria.isvplatform.server.vo;

import lombok.Data;

/**
 * @Description 分页查询小程序入驻审核列表接口入参对象
 */
@Data
public class ReqPageListVo {
    private Integer pageNum;

    private Integer pageSize;
}
