/*
 * STAND-IN for LocaleMapper of the Oracle globalization kit (orai18n-mapping), which no registry
 * serves here. xmlparserv2 calls only getJavaCharacterSet, to turn the encoding named in an XML
 * declaration (EUC-KR, ISO-8859-1, ...) into a Java character set; Java's own registry answers.
 */
package oracle.i18n.util;

import java.nio.charset.Charset;

public class LocaleMapper {

    /** The Java name of the character set, or null when Java has none of that name. */
    public static String getJavaCharacterSet(int from, String charset) {
        try {
            return Charset.forName(charset).name();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
