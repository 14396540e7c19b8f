/*
 * MyBatis-Plus mapper for company rows: BaseMapper supplies CRUD, including the selectBatchIds
 * used by the apply service, and three declared queries return paged-list rows, hospital-name
 * matches and one company's detail view.
 */
package com.tormeria.isvplatform.server.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.isvplatform.server.model.IsvCompanyInfoEntity;
import com.tormeria.isvplatform.server.vo.ReqPageListVo;
import com.tormeria.isvplatform.server.vo.RespIsvCompanyDetailVo;
import com.tormeria.isvplatform.server.vo.RespPageListVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface IsvCompanyInfoDao extends BaseMapper<IsvCompanyInfoEntity> {

    List<RespPageListVo> pageList(ReqPageListVo req);

    List<RespPageListVo> getByHospitalName(String hospitalName);

    RespIsvCompanyDetailVo getDetailById(Integer id);

}
