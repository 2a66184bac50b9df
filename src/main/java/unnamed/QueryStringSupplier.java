/*
 * Lazily yields the query part of the source URL: the text after the first '?' up to the next '#',
 * or up to the end if there is no '#'.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class QueryStringSupplier extends Lambda implements Provider2 {
    public final ParsedUrl source;

    @Override
    public final Object invoke() {
        String str;
        String message;
        int start = StringsKt.indexOf(this.source.fullUrl, '?', 0, false) + 1;
        // indexOf returns -1 when there is no '?', so start is 0 and the result is empty. Example:
        // "a/b?x=1#top" gives start 4 and end 7, so the result is "x=1".
        if (start == 0) {
            return "";
        }
        int end = StringsKt.indexOf(this.source.fullUrl, '#', start, false);
        if (end == -1) {
            str = this.source.fullUrl.substring(start);
            message = "this as java.lang.String).substring(startIndex)";
        } else {
            str = this.source.fullUrl.substring(start, end);
            message = "this as java.lang.String\u2026ing(startIndex, endIndex)";
        }
        Intrinsics.checkNotNullExpressionValue(str, message);
        return str;
    }

    public QueryStringSupplier(ParsedUrl url) {
        super(0);
        this.source = url;
    }
}
