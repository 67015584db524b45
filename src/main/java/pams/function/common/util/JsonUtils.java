/*
 * Serializes any object to a JSON string through one shared Jackson ObjectMapper, and turns
 * Jackson's checked failure into an unchecked IllegalArgumentException.
 */
package pams.function.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具
 */
public class JsonUtils {

    /**
     * Built once and reused by every call, with Jackson's default settings.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 对象转JSON字符串
     * @param object 对象
     * @return JSON字符串
     */
    public static String toJsonStr(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
