/*
 * Maps an XML message whose root element is xml, reading its AppId and Encrypt child elements into
 * two string fields with Lombok-generated accessors.
 */
package com.tormeria.isvplatform.server.vo;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.Data;

/**
 * 配置你获取的消息类对应的字段名
 *
 */
@Data
@JacksonXmlRootElement(localName = "xml")
public class ReqNotifyVo {
    @JacksonXmlProperty(localName = "AppId")
    private String AppId;
    @JacksonXmlProperty(localName = "Encrypt")
    private String Encrypt;
}
