package app.convert;

import app.exception.ConvertException;

/**
 * 数据转换器抽象类
 */
public abstract class Converter<Source, Target> {

    /**
     * 数据转换
     *
     * @param data 转换前的数据
     * @return 转换后的数据
     */
    public abstract Target convert(Source data) throws ConvertException;

}
