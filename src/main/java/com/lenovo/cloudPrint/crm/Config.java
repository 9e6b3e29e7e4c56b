/*
 * Loads SignatureConfig.properties from this class's package once, when the class initialises, and
 * exposes its APP_FROM entry as a constant; a read IOException is only printed.
 */
package com.lenovo.cloudPrint.crm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {
    private static Properties prop;
    public static final String APP_FROM;
    
    static {
        prop = new Properties();
        
        try (InputStream in = Config.class.getResourceAsStream("SignatureConfig.properties")) {
            prop.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Null when the properties hold no APP_FROM key.
        APP_FROM = prop.getProperty("APP_FROM");
    }
}
