package com.prilavia.date.been.common;

/**
 * 标记类：DataOptionUtils 以 Json_Config.class 选择属性字典的缓存文件
 */
public class Json_Config {
}
