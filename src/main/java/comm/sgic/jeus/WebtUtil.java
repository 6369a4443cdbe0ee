package comm.sgic.jeus;

import tmax.webt.io.TuxBufferImpl;
import tmax.webt.io.WebtField;

/**
 * WebT 버퍼 처리 유틸리티.
 */
public class WebtUtil {

    /**
     * 버퍼에서 필드의 첫 번째 값을 구한다.
     * @return 버퍼나 필드, 값이 없으면 defaultValue
     */
    public static Object getValue(TuxBufferImpl buffer, String fieldName, Object defaultValue) {
        WebtField field = (buffer == null) ? null : buffer.getField(fieldName);
        if (field == null || field.isEmpty()) {
            return defaultValue;
        }
        return field.get(0);
    }
}
