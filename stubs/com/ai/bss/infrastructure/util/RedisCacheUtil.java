// Stand-in for the platform's RedisCacheUtil: values kept in Redis under plain string keys.
package com.ai.bss.infrastructure.util;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

@Component("redisCacheUtil")
public class RedisCacheUtil {
    @Autowired
    private RedisConnectionFactory redisConnectionFactory;

    private final RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();

    @PostConstruct
    void init() {
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        redisTemplate.setKeySerializer(RedisSerializer.string());
        redisTemplate.afterPropertiesSet();
    }

    public Object getValueByKey(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public void setValueByKey(String key, Object value) {
        redisTemplate.opsForValue().set(key, value);
    }

    public void cleanCacheByIterator(String pattern) {
        redisTemplate.execute((RedisCallback<Void>) connection -> {
            try (Cursor<byte[]> keys = connection.scan(ScanOptions.scanOptions().match(pattern).build())) {
                keys.forEachRemaining(connection::del);
            }
            return null;
        });
    }
}
