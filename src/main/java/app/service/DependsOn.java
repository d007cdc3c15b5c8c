package app.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来声明依赖的其它基础Service，这样能保证严格按依赖顺序启动
 * <p>
 * 用法：在基础Service上加注解声明依赖的服务列表即可。
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DependsOn {

    /**
     * 要依赖的服务类
     */
    Class<?>[] depend();
}
