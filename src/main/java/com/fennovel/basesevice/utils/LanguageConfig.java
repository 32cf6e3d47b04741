/*
 * Language-code constants: short codes saved as the chosen language setting, and matching
 * locale-style strings such as zh_CN used as parameters.
 */
package com.fennovel.basesevice.utils;

/**
 * 多语言配置类
 */
public class LanguageConfig {

    //配置文件保存的语言类型键
    public static final String LOCAL_ZH = "zh";
    public static final String LOCAL_EN = "en";
    public static final String LOCAL_BO = "bo";


    //保存配置文件后读取接口格式化的属性
    public static final String PARAM_ZH = "zh_CN";
    public static final String PARAM_EN = "en_US";
    public static final String PARAM_BO = "bo_CN";
}
