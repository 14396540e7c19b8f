/*
 * Lists the third-party platform rows whose status is 1, letting the DAO build the filter from an
 * example entity.
 */
package com.tormeria.isvplatform.server.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.isvplatform.server.dao.IsvPlatformInfoDao;
import com.tormeria.isvplatform.server.model.IsvPlatformInfoEntity;
import com.tormeria.isvplatform.server.service.IsvPlatformInfoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IsvPlatformInfoServiceImpl implements IsvPlatformInfoService {

	// 数据库操作类 - 第三方平台信息
	@Autowired
	IsvPlatformInfoDao isvPlatformInfoDao;
	/**
	 * @Description 查询所有可用的第三方平台信息
	 */
	@Override
	public BaseResponse<List<IsvPlatformInfoEntity>> getList() {
		QueryWrapper<IsvPlatformInfoEntity> queryWrapper = new QueryWrapper<>();
		IsvPlatformInfoEntity entity = new IsvPlatformInfoEntity();
		// Fields left null on the example entity add no condition, so status equal to 1 is the
		// only filter.
		entity.setStatus(1);
		queryWrapper.setEntity(entity);
		List<IsvPlatformInfoEntity> list = isvPlatformInfoDao.selectList(queryWrapper);
		return BaseResponse.success(list);
	}
}
