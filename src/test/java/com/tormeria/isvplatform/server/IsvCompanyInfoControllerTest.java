/*
 * Drives the company-info endpoints over HTTP and checks the database behind them. Without an id,
 * save upserts by hospitalId. With an id it edits that row, but answers the error message and
 * changes nothing when the id is unknown or the hospitalId belongs to another row. The detail view
 * is checked to join the platform name, apply result and applet appid. pageList is checked to page
 * from 1 while counting every row, and the name search to match substrings.
 */
package com.tormeria.isvplatform.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

class IsvCompanyInfoControllerTest extends ServerTestBase {

    @Test
    void secondSaveForSameHospitalUpdatesItsRow() {
        int id = saveCompany("H1", "第一人民医院");
        assertThat(get("/api/isvcompanyinfo/getByHospitalId?hospitalId=H1").at("/data/companyName").asText())
                .isEqualTo("第一人民医院公司");

        JsonNode answer = post("/api/isvcompanyinfo/save",
                Map.of("hospitalId", "H1", "hospitalName", "第一人民医院", "companyName", "新公司"));

        // data carries the count of rows changed, 1 here; reading the same id back below shows no
        // second row was inserted.
        assertThat(answer.get("data").asInt()).isEqualTo(1);
        JsonNode company = get("/api/isvcompanyinfo/getByHospitalId?hospitalId=H1").get("data");
        assertThat(company.get("id").asInt()).isEqualTo(id);
        assertThat(company.get("companyName").asText()).isEqualTo("新公司");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM isv_company_info", Integer.class)).isEqualTo(1);
        // An unknown hospitalId answers null data.
        assertThat(get("/api/isvcompanyinfo/getByHospitalId?hospitalId=H2").get("data").isNull()).isTrue();
    }

    @Test
    void saveWithIdForUnknownHospitalAnswersError() {
        // Only these three fields are sent, and id 7 matches no row because clean() truncated the
        // tables.
        JsonNode answer = post("/api/isvcompanyinfo/save", Map.of("id", 7, "hospitalId", "H9", "companyName", "公司"));

        assertThat(answer.get("msg").asText()).isEqualTo("小程序主体信息更新失败！");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM isv_company_info", Integer.class)).isZero();
    }

    @Test
    void saveWithIdEditsThatRowAndNoOther() {
        int id = saveCompany("H1", "第一人民医院");
        int other = saveCompany("H2", "第二人民医院");

        JsonNode moved = post("/api/isvcompanyinfo/save",
                Map.of("id", id, "hospitalId", "H3", "hospitalName", "第三人民医院", "companyName", "新公司"));
        // Reuses id, which now holds H3, and tries to take H2, which the row saved as other
        // already holds.
        JsonNode taken = post("/api/isvcompanyinfo/save",
                Map.of("id", id, "hospitalId", "H2", "hospitalName", "第三人民医院", "companyName", "新公司"));

        assertThat(moved.get("data").asInt()).isEqualTo(1);
        assertThat(get("/api/isvcompanyinfo/getByHospitalId?hospitalId=H3").at("/data/id").asInt()).isEqualTo(id);
        assertThat(taken.get("msg").asText()).isEqualTo("小程序主体信息更新失败！");
        JsonNode h2 = get("/api/isvcompanyinfo/getByHospitalId?hospitalId=H2").get("data");
        assertThat(h2.get("id").asInt()).isEqualTo(other);
        assertThat(h2.get("companyName").asText()).isEqualTo("第二人民医院公司");
    }

    @Test
    void getDetailByIdJoinsPlatformApplyResultAndApplet() {
        int platformId = addPlatform("平台一", 1);
        int id = saveCompany("H1", "第一人民医院");
        // Sets the platform link and status 4 directly in SQL, and the next two lines add an apply
        // record and an applet, so the detail join has a row in each table.
        jdbc.update("UPDATE isv_company_info SET isv_id = ?, status = 4 WHERE id = ?", platformId, id);
        jdbc.update("INSERT INTO isv_apply_info (isv_company_id, isv_id, apply_result) VALUES (?, ?, '申请成功')", id, platformId);
        jdbc.update("INSERT INTO applet (app_id, com_id) VALUES ('wx0123456789abcdef', ?)", id);

        JsonNode detail = get("/api/isvcompanyinfo/getDetailById?id=" + id).get("data");

        assertThat(detail.get("hospitalName").asText()).isEqualTo("第一人民医院");
        assertThat(detail.get("isvPlatformName").asText()).isEqualTo("平台一");
        assertThat(detail.get("applyResult").asText()).isEqualTo("申请成功");
        assertThat(detail.get("appId").asText()).isEqualTo("wx0123456789abcdef");
        assertThat(detail.get("status").asInt()).isEqualTo(4);
    }

    @Test
    void pageListHoldsAPageAndCountsAll() {
        saveCompany("H1", "第一人民医院");
        saveCompany("H2", "第二人民医院");
        saveCompany("H3", "中医院");

        // Three rows, page 2 of size 2: pages count from 1, so only the third row is listed while
        // total still counts all 3.
        JsonNode page = post("/api/isvcompanyinfo/pageList", Map.of("pageNum", 2, "pageSize", 2)).get("data");

        assertThat(page.get("total").asInt()).isEqualTo(3);
        assertThat(page.get("list")).extracting(c -> c.get("hospitalId").asText()).containsExactly("H3");
    }

    @Test
    void getByHospitalNameFindsNamesContainingText() {
        saveCompany("H1", "第一人民医院");
        saveCompany("H2", "中医院");
        saveCompany("H3", "第二人民医院");

        JsonNode data = get("/api/isvcompanyinfo/getByHospitalName?hospitalName=人民").get("data");

        // 中医院 lacks 人民, so only H1 and H3 match, and H1 must come first.
        assertThat(data).extracting(c -> c.get("hospitalId").asText()).containsExactly("H1", "H3");
    }
}
