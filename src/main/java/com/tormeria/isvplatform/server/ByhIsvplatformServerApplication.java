/*
 * Starts the Spring Boot service and, through the discovery and Eureka client annotations,
 * registers it with a Eureka service registry so other services can locate it.
 */
package com.tormeria.isvplatform.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;

@EnableDiscoveryClient
@EnableEurekaClient
@SpringBootApplication
public class ByhIsvplatformServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(ByhIsvplatformServerApplication.class, args);
    }
}
