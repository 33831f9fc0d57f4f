package com.prilavia.date.been.common;

/**
 * 标记类：DataOptionUtils 以 Json_City.class 选择城市字典的缓存文件
 */
public class Json_City {
}
