/*
 * Jackson XML model for a message whose root element is xml, mapping the AppId, CreateTime,
 * InfoType and ComponentVerifyTicket child elements onto same-named fields, with CreateTime read
 * as a Long.
 */
package com.tormeria.isvplatform.server.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Data;

@Data
@JacksonXmlRootElement(localName = "xml")
public class ComponentVerifyTicketDto {

        @JacksonXmlProperty(localName = "AppId")
        private String AppId;

        @JacksonXmlProperty(localName = "CreateTime")
        private Long CreateTime;

        @JacksonXmlProperty(localName = "InfoType")
        private String InfoType;

        @JacksonXmlProperty(localName = "ComponentVerifyTicket")
        private String ComponentVerifyTicket;


}
