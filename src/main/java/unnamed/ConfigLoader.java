/*
 * Fetches fonts through FontsContractCompat, turns each kind of failure into a FontRequestCallback
 * reason, and builds a Typeface from the fetched set. A successful Typeface is kept in a
 * process-wide LRU cache. Callers read Result: a non-null fontTypeface always comes with
 * RESULT_OK, and any other result leaves it null. The provider query is synchronous, so the call
 * belongs off the UI thread.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.LruCache;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

/**
 * Loads a font from a font provider and caches it under its key (core's FontRequestWorker, which
 * does this, is package-private).
 */
public final class ConfigLoader {
    /**
     * The cache counts entries, not bytes, since sizeOf is not overridden: a seventeenth distinct
     * key evicts the least recently used typeface.
     */
    private static final LruCache<String, Typeface> cache = new LruCache<>(16);

    /** A loaded typeface, or the failure code (FontRequestCallback.FAIL_REASON_*) with no typeface. */
    public static final class Result {
        public final Typeface fontTypeface;
        public final int result;

        public Result(Typeface fontTypeface) {
            this.fontTypeface = fontTypeface;
            this.result = FontRequestCallback.RESULT_OK;
        }

        public Result(int result) {
            this.fontTypeface = null;
            this.result = result;
        }
    }

    /** The cached typeface for key, else the provider's font in the given style (then cached). */
    public static Result load(String key, Context context, FontRequest request, int style) {
        // A hit returns without contacting the provider; the style plays no part in the lookup.
        Typeface cached = cache.get(key);
        if (cached != null) {
            return new Result(cached);
        }
        FontsContractCompat.FontFamilyResult family;
        try {
            // The null argument means the fetch has no cancellation signal.
            family = FontsContractCompat.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            return new Result(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }
        if (family.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            // Only a wrong-certificate status keeps its own reason; every other non-OK status is
            // reported as provider not found.
            return new Result(family.getStatusCode() == FontsContractCompat.FontFamilyResult.STATUS_WRONG_CERTIFICATES
                    ? FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES : FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }
        FontsContractCompat.FontInfo[] fonts = family.getFonts();
        if (fonts == null || fonts.length == 0) {
            return new Result(FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        }
        for (FontsContractCompat.FontInfo font : fonts) {
            int code = font.getResultCode();
            // One failed font fails the whole request. A negative provider code becomes a load
            // error, and a positive one is passed through unchanged as the reason.
            if (code != FontsContractCompat.Columns.RESULT_CODE_OK) {
                return new Result(code < 0 ? FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR : code);
            }
        }
        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, fonts, style);
        if (typeface == null) {
            return new Result(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
        // Only successful typefaces are cached, so a failed key is fetched again on the next call.
        cache.put(key, typeface);
        return new Result(typeface);
    }
}
