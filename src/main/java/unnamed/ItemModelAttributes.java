/*
 * Adapts FontInfo to FontLoader.FontAttributes by returning its own italic flag and weight
 * unchanged.
 */
package unnamed;

import androidx.core.provider.FontsContractCompat.FontInfo;

/**
 * Weight and italic flag of a downloaded font, for FontLoader.selectBest.
 */
public final class ItemModelAttributes implements FontLoader.FontAttributes<FontInfo> {
	@Override
	public boolean isItalic(FontInfo font) {
		return font.isItalic();
	}

	@Override
	public int getWeight(FontInfo font) {
		return font.getWeight();
	}
}
