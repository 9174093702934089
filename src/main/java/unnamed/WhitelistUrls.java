/*
 * Regexes matching http or https URLs on any host by path prefix.
 */
package unnamed;

public class WhitelistUrls {
    /**
     * URL 正则表达式
     */
    public static final String[] URL_PATTERNS = {
            "^http[s]?://[^/]*/gpf/pay/.*$",
            "^http[s]?://[^/]*/startauth.*$",
    };
}
