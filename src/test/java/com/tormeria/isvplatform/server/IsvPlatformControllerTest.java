/*
 * Checks that /api/platform/getlist returns only platforms with status 1, dropping the status-0
 * row and keeping the others in the order they were added.
 */
package com.tormeria.isvplatform.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class IsvPlatformControllerTest extends ServerTestBase {

    @Test
    void getlistReturnsOnlyPlatformsInUse() {
        addPlatform("平台一", 1);
        addPlatform("停用平台", 0);
        addPlatform("平台二", 1);

        JsonNode data = get("/api/platform/getlist").get("data");

        assertThat(data).extracting(p -> p.get("isvPlatformName").asText()).containsExactly("平台一", "平台二");
    }
}
