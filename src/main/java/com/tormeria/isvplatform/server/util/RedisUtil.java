/*
 * Spring component over StringRedisTemplate's value operations that stores strings under keys,
 * optionally with an expiry, and reads them back.
 */
package com.tormeria.isvplatform.server.util;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 操作类
 */
@Component
public class RedisUtil {

    @Autowired
    private StringRedisTemplate redisTemplate;

    public void set(String key, String value) {
        redisTemplate.opsForValue().set(key, value);
    }

    public void set(String key, String value, long timeout, TimeUnit unit) {
        redisTemplate.opsForValue().set(key, value, timeout, unit);
    }

    /**
     * Returns the stored String typed as Object; a missing or expired key gives null.
     */
    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }
}
