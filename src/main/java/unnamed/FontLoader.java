/*
 * Picks the font closest to a requested style and builds Typeface objects from font data.
 * selectBest scores candidates by weight and italic mismatch, and findBestFont applies it to
 * FontInfo arrays through ItemModelAttributes. Both create methods copy their source into a temp
 * file from TypefaceCompatUtil, build the Typeface from that file's path and then delete the file.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class FontLoader {
	public FontLoader() {
		new ConcurrentHashMap<>();
	}

	public interface FontAttributes<T> {
		boolean isItalic(T object);
		int getWeight(T object);
	}

	public static <T> T selectBest(T[] objects, int style,
                                      FontAttributes<T> attributes) {
		// A style without BOLD asks for weight 400; BOLD asks for 700.
		int wantedWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
		boolean wantedItalic = (style & Typeface.ITALIC) != 0;
		T best = null;
		int bestScore = Integer.MAX_VALUE;
		// Weight distance counts double, a mismatched italic flag adds one
		for (T object : objects) {
			int score = Math.abs(attributes.getWeight(object) - wantedWeight) * 2;
			if (attributes.isItalic(object) != wantedItalic) ++score;
			// Example for BOLD|ITALIC (700, italic): a 400 italic font scores 600 and a 700
			// upright font scores 1. The strict comparison keeps the first of equal scores, and an
			// empty array returns null.
			if (best == null || bestScore > score) {
				best = object;
				bestScore = score;
			}
		}
		return best;
	}

	public FontInfo findBestFont(int style, final FontInfo[]fonts){
		return FontLoader.selectBest(fonts, style, new ItemModelAttributes());
	}
	public Typeface createFromInputStream(Context context, InputStream is) {
		final File out = TypefaceCompatUtil.getTempFile(context);
		// Without a temp file there is nothing to copy into, so the result is null.
		if (out == null) return null;
		try {
			if (TypefaceCompatUtil.copyToFile(out, is)) {
				return Typeface.createFromFile(out.getPath());
			} else return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			// The finally block removes the temp file on every exit, including after a successful
			// createFromFile.
			out.delete();
		}
	}

	public Typeface createFromResources(Context c, Resources r, int id,
                                         String file, int cookie) {
		File out = TypefaceCompatUtil.getTempFile(c);
		if (out == null) return null;
		try {
			if (TypefaceCompatUtil.copyToFile(out, r, id)) {
				return Typeface.createFromFile(out.getPath());
			} else return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			out.delete();
		}
	}

	public Typeface createFromResourceInfo(Context context, FontFamilyFilesResourceEntry fi,
                                            Resources resources, int style) {
		throw null;
	}

	public Typeface createFromFontInfos(Context context, FontInfo[] fonts, int style) {
		throw null;
	}
}
