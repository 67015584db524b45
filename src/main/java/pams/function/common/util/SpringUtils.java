package pams.function.common.util;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Keeps the ApplicationContext so that code outside Spring's injection can look up beans.
 */
@Component
public class SpringUtils implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    /**
     * 按类型获取bean
     * @param clazz 类型
     * @return bean名称到bean的映射
     */
    public static <T> Map<String, T> getBeansByClass(Class<T> clazz) {
        return applicationContext.getBeansOfType(clazz);
    }
}
