/*
 * Binds configuration keys under the projprops prefix into a Spring bean; the apply service reads
 * weChatToken and applyApplet from it as endpoint URLs.
 */
package com.tormeria.isvplatform.server.common;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "projprops")
public class ProjProperties {
    private String  weChatToken;
    private String  applyApplet;
    private String  token;
    private String  encodingAesKey;

}
