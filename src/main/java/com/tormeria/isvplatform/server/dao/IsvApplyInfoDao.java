/*
 * MyBatis-Plus mapper for apply records; the apply service deletes and inserts rows through its
 * inherited BaseMapper methods.
 */
package com.tormeria.isvplatform.server.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.isvplatform.server.model.IsvApplyInfoEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface IsvApplyInfoDao extends BaseMapper<IsvApplyInfoEntity> {

}
