/*
 * A shared, stateless encoder that URL-encodes strings as UTF-8 form values.
 */
package jy.sdk.common.utils.encode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL编码（UTF-8）
 */
public class UrlEncoder {
    private static final UrlEncoder instance = new UrlEncoder();

    public static UrlEncoder getInstance() {
        return instance;
    }

    /**
     * @return 编码结果，null时为""
     */
    public String encode(String str) {
        // Null becomes "", so a null form value is posted as "key=".
        if (str == null) {
            return "";
        }
        try {
            // Uses form encoding, so a space becomes "+".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
