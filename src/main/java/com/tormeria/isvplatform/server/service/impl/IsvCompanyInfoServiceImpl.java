/*
 * Stores and reads mini program company details, keyed by row id or by hospital id, through the
 * injected DAO. save picks insert or update by first calling getById or getByHospitalId of this
 * same class, so saving without an id never creates a second row for a hospital that already has
 * one. The other methods are thin reads that wrap the DAO result in a success response, and
 * pageList relies on PageHelper state set just before its query.
 */
package com.tormeria.isvplatform.server.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.isvplatform.server.dao.IsvCompanyInfoDao;
import com.tormeria.isvplatform.server.model.IsvCompanyInfoEntity;
import com.tormeria.isvplatform.server.service.IsvCompanyInfoService;
import com.tormeria.isvplatform.server.vo.ReqPageListVo;
import com.tormeria.isvplatform.server.vo.ReqSaveIsvCompanyInfoVo;
import com.tormeria.isvplatform.server.vo.RespIsvCompanyDetailVo;
import com.tormeria.isvplatform.server.vo.RespPageListVo;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IsvCompanyInfoServiceImpl implements IsvCompanyInfoService {

	private static final Logger log = LoggerFactory.getLogger(IsvCompanyInfoServiceImpl.class);
	// 数据库操作类 - 第三方主体信息表
	@Autowired
	private IsvCompanyInfoDao isvCompanyInfoDao;

	/**
	 * @Description 保存/新增 小程序主体信息
	 */
	@Override
	public BaseResponse save(ReqSaveIsvCompanyInfoVo reqIsvCompanyInfoVo) {

		int result;
		try {
			// An explicit id looks the row up by key; without one the hospital id is used, so
			// resubmitting the form for the same hospital updates the existing row instead of
			// adding another.
			IsvCompanyInfoEntity isvCompanyInfoEntity = null != reqIsvCompanyInfoVo.getId()
					? this.getById(reqIsvCompanyInfoVo.getId()).getData()
					: this.getByHospitalId(reqIsvCompanyInfoVo.getHospitalId()).getData();
			if (null == reqIsvCompanyInfoVo.getId() && null == isvCompanyInfoEntity) {
				isvCompanyInfoEntity = new IsvCompanyInfoEntity();
				BeanUtils.copyProperties(reqIsvCompanyInfoVo, isvCompanyInfoEntity);
				result = isvCompanyInfoDao.insert(isvCompanyInfoEntity);
			} else {
				// The id property is skipped so the stored key is kept, which matters when the row
				// was found by hospital id and the request id is null. If an id was sent but no
				// row matched, the target is null, the copy throws, and the catch returns the
				// error response.
				BeanUtils.copyProperties(reqIsvCompanyInfoVo, isvCompanyInfoEntity, "id");
				result = isvCompanyInfoDao.updateById(isvCompanyInfoEntity);
			}
		} catch (Exception e) {
			log.error("小程序主体信息更新失败！");
			e.printStackTrace();
			return BaseResponse.error("小程序主体信息更新失败！");
		}

		return BaseResponse.success(result);
	}

	/**
	 * @Description 根据id查询小程序主体信息
	 */
	@Override
	public BaseResponse<IsvCompanyInfoEntity> getById(Integer id) {
		IsvCompanyInfoEntity entity = isvCompanyInfoDao.selectById(id);
		return BaseResponse.success(entity);
	}

	/**
	 * @Description 根据id查询小程序主体信息详情
	 */
	@Override
	public BaseResponse<RespIsvCompanyDetailVo> getDetailById(Integer id) {
		RespIsvCompanyDetailVo respIsvCompanyDetailVo = isvCompanyInfoDao.getDetailById(id);
		return BaseResponse.success(respIsvCompanyDetailVo);
	}

	/**
	 * @Description 小程序主体信息列表
	 */
	@Override
	public BaseResponse pageList(ReqPageListVo reqPageListVo) {
		// PageHelper holds the page settings for the calling thread and applies them only to the
		// next query, so nothing may run between this line and the pageList call.
		PageHelper.startPage(reqPageListVo.getPageNum(), reqPageListVo.getPageSize());
		List<RespPageListVo> respPageListVoList = isvCompanyInfoDao.pageList(reqPageListVo);
		// Wrapping the returned list adds page number, page size and total count alongside the
		// rows.
		PageInfo<RespPageListVo> pageInfo = new PageInfo(respPageListVoList);
		return BaseResponse.success(pageInfo);
	}

	/**
	 * 根据医院id查询小程序主体信息
	 */
	@Override
	public BaseResponse<IsvCompanyInfoEntity> getByHospitalId(String hospitalId) {
		IsvCompanyInfoEntity entity = new IsvCompanyInfoEntity();
		QueryWrapper<IsvCompanyInfoEntity> queryWrapper = new QueryWrapper<>();
		entity.setHospitalId(hospitalId);
		// Only non-null fields of the probe entity become equality conditions, so the query
		// matches on hospital id alone.
		queryWrapper.setEntity(entity);
		IsvCompanyInfoEntity isvCompanyInfoEntity = isvCompanyInfoDao.selectOne(queryWrapper);
		return BaseResponse.success(isvCompanyInfoEntity);
	}

	// 根据医院名称查询小程序主体信息
	@Override
	public BaseResponse<List<RespPageListVo>> getByHospitalName(String hospitalName) {
		List<RespPageListVo> listVos = isvCompanyInfoDao.getByHospitalName(hospitalName);
		return BaseResponse.success(listVos);
	}
}
