/*
 * Runs the WeChat registration flow end to end against the in-process WeChatOpenPlatform. A pushed
 * verify ticket lands in Redis under the platform appid. /api/apply then answers the company as
 * applying (status 2). Once the asynchronous result is pushed back to /api/notify, the company
 * shows status 4, success and a new appid. Further tests cover a platform already holding 30
 * companies, applying with no ticket, a failed registration result, a push with a wrong signature,
 * and the plain callback endpoint.
 */
package com.tormeria.isvplatform.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

class WeChatFlowTest extends ServerTestBase {

    @Test
    void applyRegistersCompanyThroughWeChat() throws InterruptedException {
        addPlatform("平台一", 1);
        // push blocks until the service answers, so the Redis read below already sees the ticket.
        WECHAT.pushTicket();
        assertThat(redis.opsForValue().get(WECHAT.appId)).startsWith("ticket@@@");
        int id = saveCompany("H1", "第一人民医院");

        // ids holds one company, so data is a one-element list whose entry shows the state right
        // after applying.
        JsonNode applied = post("/api/apply", Map.of("ids", List.of(id))).get("data").get(0);

        assertThat(applied.get("status").asInt()).isEqualTo(2);
        assertThat(applied.get("applyResult").asText()).isEqualTo("申请中");
        JsonNode detail = get("/api/isvcompanyinfo/getDetailById?id=" + id).get("data");
        // The result push comes after WeChatOpenPlatform's delay (2000 ms unless set), so this
        // polls every 200 ms for up to 50 tries, about 10 seconds.
        for (int i = 0; i < 50 && detail.get("status").asInt() != 4; i++) {
            Thread.sleep(200);
            detail = get("/api/isvcompanyinfo/getDetailById?id=" + id).get("data");
        }
        assertThat(detail.get("status").asInt()).isEqualTo(4);
        assertThat(detail.get("applyResult").asText()).isEqualTo("申请成功");
        // The appid comes from the result push: wx plus 8 random bytes as 16 hex digits.
        assertThat(detail.get("appId").asText()).matches("wx[0-9a-f]{16}");
        assertThat(detail.get("isvPlatformName").asText()).isEqualTo("平台一");
    }

    @Test
    void applyStopsGivingAPlatformAtThirtyCompanies() {
        int platformId = addPlatform("平台一", 1);
        // 29 bare rows plus first make 30 on this platform, so first still gets it and second
        // finds it full.
        for (int i = 0; i < 29; i++) {
            jdbc.update("INSERT INTO isv_company_info (isv_id, status) VALUES (?, 2)", platformId);
        }
        int first = saveCompany("H1", "第一人民医院");
        int second = saveCompany("H2", "第二人民医院");

        post("/api/apply", Map.of("ids", List.of(first, second)));

        assertThat(get("/api/isvcompanyinfo/getDetailById?id=" + first).at("/data/isvPlatformName").asText())
                .isEqualTo("平台一");
        JsonNode detail = get("/api/isvcompanyinfo/getDetailById?id=" + second).get("data");
        // Status 3 is the failed state, here with the quota message and no platform joined.
        assertThat(detail.get("status").asInt()).isEqualTo(3);
        assertThat(detail.get("applyResult").asText()).isEqualTo("服务平台申请小程序名额已满");
        assertThat(detail.get("isvPlatformName").isNull()).isTrue();
    }

    @Test
    void applyFailsWithoutTicket() {
        // Without pushTicket, Redis holds no ticket for the platform appid, and the apply ends in
        // status 3 at once.
        addPlatform("平台一", 1);
        int id = saveCompany("H1", "第一人民医院");

        JsonNode applied = post("/api/apply", Map.of("ids", List.of(id))).get("data").get(0);

        assertThat(applied.get("status").asInt()).isEqualTo(3);
        assertThat(get("/api/isvcompanyinfo/getDetailById?id=" + id).at("/data/status").asInt()).isEqualTo(3);
    }

    @Test
    void failedRegistrationPushMarksCompanyFailed() {
        int platformId = addPlatform("平台一", 1);
        int id = saveCompany("H1", "第一人民医院");
        jdbc.update("UPDATE isv_company_info SET isv_id = ?, status = 2 WHERE id = ?", platformId, id);

        // A failure result with a non-zero status; the null signature makes push sign it
        // correctly, and the info block carries the name, code and legal-person fields saveCompany
        // stored.
        WECHAT.push("<xml><AppId>" + WECHAT.appId + "</AppId><CreateTime>1</CreateTime>"
                + "<InfoType>notify_third_fasteregister</InfoType><status>100003</status><msg>法人身份证校验失败</msg>"
                + "<info><name>第一人民医院公司</name><code>91330000H1</code><code_type>1</code_type>"
                + "<legal_persona_wechat>zhangsan</legal_persona_wechat><legal_persona_name>张三</legal_persona_name>"
                + "<component_phone>13800000000</component_phone></info></xml>", null);

        JsonNode detail = get("/api/isvcompanyinfo/getDetailById?id=" + id).get("data");
        assertThat(detail.get("status").asInt()).isEqualTo(3);
        assertThat(detail.get("applyResult").asText()).isEqualTo("法人身份证校验失败");
        assertThat(detail.get("appId").isNull()).isTrue();
    }

    @Test
    void pushWithWrongSignatureChangesNothing() {
        // A 40-hex-digit value that is not the computed SHA-1, so the service must refuse the
        // message.
        String answer = WECHAT.push("<xml><AppId>" + WECHAT.appId + "</AppId><CreateTime>1</CreateTime>"
                + "<InfoType>component_verify_ticket</InfoType><ComponentVerifyTicket>forged</ComponentVerifyTicket></xml>",
                "0123456789abcdef0123456789abcdef01234567");

        // Even a refused push is answered success; only the missing Redis key shows it was
        // dropped.
        assertThat(answer).isEqualTo("success");
        assertThat(redis.hasKey(WECHAT.appId)).isFalse();
    }

    @Test
    void callbackAcknowledgesMessage() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.TEXT_XML);
        // Encrypt is not real ciphertext and no signature parameters are sent, yet the endpoint
        // still answers success.
        String body = "<xml><AppId>wx0123456789abcdef</AppId><Encrypt>abc</Encrypt></xml>";

        String answer = rest.postForObject("/api/wx0123456789abcdef/callback", new HttpEntity<>(body, headers), String.class);

        assertThat(answer).isEqualTo("success");
    }
}
