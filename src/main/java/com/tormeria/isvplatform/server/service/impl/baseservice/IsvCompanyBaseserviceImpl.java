/*
 * Exposes MyBatis-Plus generic CRUD methods over IsvCompanyInfoDao and the company entity; it adds
 * no members of its own.
 */
package com.tormeria.isvplatform.server.service.impl.baseservice;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.isvplatform.server.dao.IsvCompanyInfoDao;
import com.tormeria.isvplatform.server.model.IsvCompanyInfoEntity;

import org.springframework.stereotype.Service;

@Service
public class IsvCompanyBaseserviceImpl extends ServiceImpl<IsvCompanyInfoDao, IsvCompanyInfoEntity> {


}
