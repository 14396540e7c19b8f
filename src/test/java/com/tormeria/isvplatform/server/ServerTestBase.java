/*
 * Shared base for the HTTP tests. It starts one WeChatOpenPlatform in-process and hands its
 * endpoint URLs, token and AES key to the service through projprops settings. Before each test it
 * empties the four tables and Redis database 1, and points the platform's pushes at this service's
 * notify endpoint. Helpers send JSON through TestRestTemplate, insert a platform row with the
 * in-process platform's appid and secret, and save a company through the API, returning its id.
 */
package com.tormeria.isvplatform.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import wechat.WeChatOpenPlatform;

/**
 * The service on a random port against MariaDB's isvplatform_test and Redis database 1,
 * with the WeChat open platform stand-in started in-process; both share a message Token and key of their own.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mariadb://localhost:3306/isvplatform_test",
        "spring.redis.database=1",
        "eureka.client.enabled=false"})
abstract class ServerTestBase {

    static final WeChatOpenPlatform WECHAT;

    static {
        // These must be set before WeChatOpenPlatform is constructed, because its final fields
        // read the system properties then; the same token and key reach the service through
        // weChatUrls, so both sides sign and encrypt alike.
        System.setProperty("wechat.token", "isvplatform-test");
        System.setProperty("wechat.aes-key", "wK2Kz71uRnUl0K0zBIYvW93C0oBw1N3ZLR+F28zRPBO");
        try {
            // Port 0 picks a free port; an IOException is rethrown unchecked because a static
            // initializer cannot throw checked exceptions.
            WECHAT = new WeChatOpenPlatform(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void weChatUrls(DynamicPropertyRegistry registry) {
        // Both WeChat API URLs point at the in-process server, so the service's token and
        // registration calls stay on this machine.
        String base = "http://localhost:" + WECHAT.port() + "/cgi-bin/component/";
        registry.add("projprops.we-chat-token", () -> base + "api_component_token");
        registry.add("projprops.apply-applet", () -> base + "fastregisterweapp");
        registry.add("projprops.token", () -> WECHAT.token);
        // Reads back the same Base64 key that WeChatOpenPlatform decoded, so the service decrypts
        // what it encrypts.
        registry.add("projprops.encoding-aes-key", () -> System.getProperty("wechat.aes-key"));
    }

    @LocalServerPort
    int port;

    @Autowired
    TestRestTemplate rest;

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    StringRedisTemplate redis;

    @BeforeEach
    void clean() {
        // TRUNCATE also resets the auto-increment counters, so each test's first row gets id 1.
        for (String table : new String[]{"isv_platform_info", "isv_company_info", "isv_apply_info", "applet"}) {
            jdbc.execute("TRUNCATE TABLE " + table);
        }
        redis.delete(redis.keys("*"));
        // The random port is only known once the instance is injected, so the notify URL is set
        // per test rather than in the static block.
        WECHAT.notifyUrl = "http://localhost:" + port + "/api/notify";
    }

    JsonNode get(String path) {
        return rest.getForObject(path, JsonNode.class);
    }

    JsonNode post(String path, Object body) {
        return rest.postForObject(path, body, JsonNode.class);
    }

    int addPlatform(String name, int status) {
        jdbc.update("INSERT INTO isv_platform_info (isv_platform_name, isv_platform_app_id, isv_platform_appsecret, status)"
                + " VALUES (?, ?, ?, ?)", name, WECHAT.appId, WECHAT.secret, status);
        // MAX(id) is the row just inserted because ids are auto-increment and each test starts
        // from empty tables.
        return jdbc.queryForObject("SELECT MAX(id) FROM isv_platform_info", Integer.class);
    }

    int saveCompany(String hospitalId, String hospitalName) {
        post("/api/isvcompanyinfo/save", Map.of("hospitalId", hospitalId, "hospitalName", hospitalName,
                "companyName", hospitalName + "公司", "companyCode", "91330000" + hospitalId, "companyCodeType", 1,
                "legalPersonaName", "张三", "legalPersonaWechat", "zhangsan", "componentPhone", "13800000000"));
        // The save answer is ignored; the id is read back by hospitalId, so a failed save gives 0
        // from the missing node.
        return get("/api/isvcompanyinfo/getByHospitalId?hospitalId=" + hospitalId).at("/data/id").asInt();
    }
}
