/*
 * MyBatis-Plus mapper for AppletEntity, inheriting the standard CRUD methods from BaseMapper with
 * nothing added.
 */
package com.tormeria.isvplatform.server.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.isvplatform.server.model.AppletEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AppletDao extends BaseMapper<AppletEntity> {

}
