/*
 * Static helpers over the commons-text StringMatcher that combine two matchers with the factory's
 * and-matcher or run isMatch on text.
 */
package unnamed;

import org.apache.commons.lang3.CharSequenceUtils;
import org.apache.commons.text.matcher.StringMatcher;
import org.apache.commons.text.matcher.StringMatcherFactory;

public final class StringMatchers {
    public static StringMatcher and(StringMatcher left, StringMatcher right) {
        return StringMatcherFactory.INSTANCE.andMatcher(left, right);
    }
    
    public static int matchAt(StringMatcher matcher, CharSequence buffer, int bufferStart) {
        // The given bufferStart is passed as the match position, with 0 and the full length as the
        // searchable range; the result is the matched length, or 0 when there is no match.
        return matcher.isMatch(buffer, bufferStart, 0, buffer.length());
    }
    
    public static int matchInRange(StringMatcher matcher, CharSequence buffer, int start, int bufferStart, int bufferEnd) {
        return matcher.isMatch(CharSequenceUtils.toCharArray(buffer), start, bufferEnd, bufferEnd);
    }
    
    public static int matchCharsAt(StringMatcher matcher, char[] buffer, int bufferStart) {
        return matcher.isMatch(buffer, bufferStart, 0, buffer.length);
    }
    
    public static int size(StringMatcher matcher) {
        return 0;
    }
}
