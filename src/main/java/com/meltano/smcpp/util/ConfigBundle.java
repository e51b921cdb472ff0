/*
 * Loads config.properties from the classpath root once for each instance and answers lookups from
 * it.
 */
package com.meltano.smcpp.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 类描述：读取classpath中的config.properties配置文件
 */
public class ConfigBundle {

    private Properties properties = new Properties();

    public ConfigBundle() {
        try (InputStream in = ConfigBundle.class.getResourceAsStream("/config.properties")) {
            // A missing resource leaves the properties empty, so every lookup returns null instead
            // of failing; a read error is printed and leaves whatever was already loaded.
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 配置项的值，没有该配置项时返回null
     */
    public String getString(String key) {
        return properties.getProperty(key);
    }

}
