package exms.util;

/**
 * Base64 디코더 (Authorization 헤더용).
 */
public class Base64 {

    /**
     * Base64 문자열을 원래의 바이트로 되돌린다.
     */
    public static byte[] decode(char[] data) {
        return java.util.Base64.getDecoder().decode(new String(data));
    }
}
