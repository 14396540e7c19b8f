/*
 * Starts the service with its Eureka URL pointed at a local HTTP listener, then checks that at
 * start-up the service registers itself with a POST. The listener records each request as method
 * and path in a queue that the test drains. Registry fetching is switched off, so the queue holds
 * only the service's own calls.
 */
package com.tormeria.isvplatform.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The service registers itself at start with the Eureka server that its settings name
 * (here a listener that records the requests).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mariadb://localhost:3306/isvplatform_test",
        "eureka.client.fetch-registry=false"})
class EurekaRegistrationTest {

    // Static because the listener is created in a static method before any test instance exists.
    static final BlockingQueue<String> REQUESTS = new LinkedBlockingQueue<>();
    static HttpServer eureka;

    @DynamicPropertySource
    static void eurekaUrl(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the OS pick a free port; the listener must run here because
        // @DynamicPropertySource is read before the application context starts.
        eureka = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        eureka.createContext("/", exchange -> {
            REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            // Every request gets 204 with no body (-1 means no body).
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        eureka.start();
        registry.add("eureka.client.service-url.defaultZone",
                () -> "http://localhost:" + eureka.getAddress().getPort() + "/eureka/");
    }

    @AfterAll
    static void stopEureka() {
        eureka.stop(0);
    }

    @Test
    void registersWithEurekaAtStart() throws InterruptedException {
        String request;
        // Skips non-POST requests such as a PUT heartbeat; poll returns null after 10 seconds
        // without a request, which ends the loop and fails the assertion.
        do {
            request = REQUESTS.poll(10, TimeUnit.SECONDS);
        } while (request != null && !request.startsWith("POST"));

        assertThat(request).isEqualTo("POST /eureka/apps/ISVPLATFORM-SERVER");
    }
}
