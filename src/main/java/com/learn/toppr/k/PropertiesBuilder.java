/*
 * Builds a Segment Properties map from alternating key and value strings: ("screen", "home",
 * "tab", "maths") gives two entries, while an odd count adds none.
 */
package com.learn.toppr.k;

import com.segment.analytics.Properties;

public class PropertiesBuilder {

    private static void addPairs(Properties properties, String... pairs) {
        if (pairs.length % 2 == 0) {
            for (int i = 0; i < pairs.length; i += 2) {
                properties.put(pairs[i], pairs[i + 1]);
            }
        }
    }

    public static Properties buildProperties(String... pairs) {
        Properties properties = new Properties();
        addPairs(properties, pairs);
        return properties;
    }
}
