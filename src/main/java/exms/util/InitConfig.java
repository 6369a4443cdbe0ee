/*
 * Loads a properties file once in the constructor, closing the stream even when loading fails, and
 * answers each lookup by key, with null for an absent key.
 */
package exms.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * key=value 형식의 설정 파일.
 */
public class InitConfig {
    private Properties props = new Properties();

    public InitConfig(String file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * 설정값 조회, 없으면 null.
     */
    public String getValue(String key) {
        return props.getProperty(key);
    }
}
