/*
 * MyBatis-Plus mapper for platforms; getPlatformDto returns platform DTOs carrying the
 * per-platform count the apply service uses to enforce its quota.
 */
package com.tormeria.isvplatform.server.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.isvplatform.server.dto.IsvPlatformInfoDto;
import com.tormeria.isvplatform.server.model.IsvPlatformInfoEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface IsvPlatformInfoDao extends BaseMapper<IsvPlatformInfoEntity> {

    List<IsvPlatformInfoDto> getPlatformDto();
}
