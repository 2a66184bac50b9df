/*
 * Gives AppCompat's resource manager the tint rules for its own drawables: which ones get a
 * theme-colored filter, which get a ColorStateList, and which tint mode applies. The manager calls
 * these hook methods while loading a drawable. The id arrays group drawables that share a rule,
 * and containsId tests membership. Colors are read from the passed context's theme, so results
 * follow that theme. createButtonTintList and applyColorFilter are shared helpers for the list and
 * filter paths.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.appcompat.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.appcompat.widget.ThemeUtils;
import androidx.core.graphics.ColorUtils;

public final class TintHook implements ResourceManagerInternal.ResourceManagerHooks
{
	public final int[] textfieldIds = {
        R.drawable.abc_textfield_search_default_mtrl_alpha,
        R.drawable.abc_textfield_default_mtrl_alpha,
        R.drawable.abc_ab_share_pack_mtrl_alpha
    };
    /**
     * Tinted by getTintListForDrawableRes with the theme's colorControlNormal state list.
     */
    public final int[] menuIconIds = {
        R.drawable.abc_ic_commit_search_api_mtrl_alpha,
        R.drawable.abc_seekbar_tick_mark_material,
        R.drawable.abc_ic_menu_share_mtrl_alpha,
        R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
        R.drawable.abc_ic_menu_cut_mtrl_alpha,
        R.drawable.abc_ic_menu_selectall_mtrl_alpha,
        R.drawable.abc_ic_menu_paste_mtrl_am_alpha
    };
	
    public final int[] textfieldTintIds = {
        R.drawable.abc_textfield_activated_mtrl_alpha,
        R.drawable.abc_textfield_search_activated_mtrl_alpha,
        R.drawable.abc_cab_background_top_mtrl_alpha,
        R.drawable.abc_text_cursor_material,
        R.drawable.abc_text_select_handle_left_mtrl,
        R.drawable.abc_text_select_handle_middle_mtrl,
        R.drawable.abc_text_select_handle_right_mtrl
    };
	
    public final int[] popupBackgroundIds = {
        R.drawable.abc_popup_background_mtrl_mult,
        R.drawable.abc_cab_background_internal_bg,
        R.drawable.abc_menu_hardkey_panel_mtrl_mult
    };
	
    /**
     * Both use the abc_tint_default color list.
     */
    public final int[] tabIndicatorIds = {
        R.drawable.abc_tab_indicator_material,
        R.drawable.abc_textfield_search_material
    };
	
    /**
     * Check boxes and radio buttons, animated or not, share the checkable-button color list.
     */
    public final int[] checkableButtonIds = {
        R.drawable.abc_btn_check_material,
        R.drawable.abc_btn_radio_material,
        R.drawable.abc_btn_check_material_anim,
        R.drawable.abc_btn_radio_material_anim
    };

	/**
	 * When the drawable can't be safely mutated, the filter goes on the original shared instance.
	 * A null mode falls back to SRC_IN.
	 */
	public static void applyColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        // First, mutate the drawable since we're altering the state
        if (DrawableUtils.canSafelyMutateDrawable(drawable)) {
            drawable = drawable.mutate();
        }
        PorterDuffColorFilter filter =DrawableManager.getPorterDuffColorFilter(
                color, mode == null ? DrawableManager.defaultMode : mode);
        drawable.setColorFilter(filter);
    }

	public TintHook()
	{}

	// No drawable is built here; the resource manager loads the resource itself.
	@Override
	public final Drawable createDrawableFor(ResourceManagerInternal manager, Context context, int resId) {
		return null;
	}

	// Tint lists from getTintList cover every drawable this hook handles.
	@Override
	public final boolean tintDrawable(Context context, int resId, Drawable drawable) {
		return false;
	}

	// Text fields take colorControlNormal, their activated parts colorControlActivated and popup
	// backgrounds the window background (multiplied).
	@Override
	public final boolean tintDrawableUsingColorFilter(Context context, int resId, Drawable drawable) {
		int colorAttr;
		PorterDuff.Mode mode = null;
		// The three arrays share no ids, so the order of these checks does not change which color
		// is picked.
		if (containsId(textfieldIds, resId)) {
			colorAttr = R.attr.colorControlNormal;
		} else if (containsId(textfieldTintIds, resId)) {
			colorAttr = R.attr.colorControlActivated;
		} else if (containsId(popupBackgroundIds, resId)) {
			colorAttr = android.R.attr.colorBackground;
			mode = PorterDuff.Mode.MULTIPLY;
		} else {
			// Returning false tells the manager this hook did not tint the drawable.
			return false;
		}
		// mode stays null for the first two groups, so applyColorFilter uses SRC_IN for them.
		applyColorFilter(drawable, ThemeUtils.getThemeAttrColor(context, colorAttr), mode);
		return true;
	}

	// The switch thumb's tint multiplies; every other drawable keeps the default mode.
	@Override
	public final PorterDuff.Mode getTintModeForDrawableRes(int resId) {
		return resId == R.drawable.abc_switch_thumb_material ? PorterDuff.Mode.MULTIPLY : null;
	}
	
    @Override
    public final ColorStateList getTintListForDrawableRes(Context context, int resId) {
        // Each handled id maps to one list; any other id gets null, meaning this hook gives no
        // tint list.
        final ColorStateList tintList;
		
		if (resId== R.drawable.abc_edit_text_material) {
			tintList = AppCompatResources.getColorStateList(context, R.color.abc_tint_edittext);
		} 
		else if (resId== R.drawable.abc_switch_track_mtrl_alpha) {
				tintList =  AppCompatResources.getColorStateList(context, R.color.abc_tint_switch_track);
		}
		else if (resId== R.drawable.abc_switch_thumb_material) {

				// Three entries: disabled, checked and a final catch-all. ColorStateList returns
				// the first entry whose states match, so this order decides precedence.
				final int[][] states = new int[3][];
				final int[] colors = new int[3];

				final int colorSwitchThumbNormal = R.attr.colorSwitchThumbNormal;
				final ColorStateList thumbColor =  ThemeUtils.getThemeAttrColorStateList(context,
						colorSwitchThumbNormal);

				// A stateful theme list supplies its own disabled color, or transparent if it has
				// none for that state. Otherwise the disabled color is derived from the single
				// theme color by getDisabledThemeAttrColor.
				if (thumbColor != null && thumbColor.isStateful()) {
					// If colorSwitchThumbNormal is a valid ColorStateList, we'll extend it
					states[0] = ColorResolver.DISABLED_STATE_SET;
					colors[0] = thumbColor.getColorForState(states[0], Color.TRANSPARENT);
					states[1] = ColorResolver.CHECKED_STATE_SET;
					colors[1] = ThemeUtils.getThemeAttrColor(context,
							R.attr.colorControlActivated);
					states[2] = ColorResolver.EMPTY_STATE_SET;
					colors[2] = thumbColor.getDefaultColor();
				} else {
					states[0] = ColorResolver.DISABLED_STATE_SET;
					colors[0] = ThemeUtils.getDisabledThemeAttrColor(context,
							colorSwitchThumbNormal);
					states[1] = ColorResolver.CHECKED_STATE_SET;
					colors[1] = ThemeUtils.getThemeAttrColor(context,
							R.attr.colorControlActivated);
					states[2] = ColorResolver.EMPTY_STATE_SET;
					colors[2] = ThemeUtils.getThemeAttrColor(context,
							colorSwitchThumbNormal);
				}

				tintList = new ColorStateList(states, colors);
		} 
		else if (resId== R.drawable.abc_btn_default_mtrl_shape) {
			  // Default buttons use colorButtonNormal as their base, borderless buttons use
			  // transparent, and colored buttons use colorAccent.
			  tintList =  createButtonTintList(context,
					   ThemeUtils.getThemeAttrColor(context, R.attr.colorButtonNormal));
		} 
		else if (resId== R.drawable.abc_btn_borderless_material) {
			   tintList= createButtonTintList(context, Color.TRANSPARENT);
		} 
		else if (resId== R.drawable.abc_btn_colored_material) {
			
			  tintList= createButtonTintList(context,
					   ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent));
		} 
		else if (resId== R.drawable.abc_spinner_mtrl_am_alpha || resId== R.drawable.abc_spinner_textfield_background_material) {
			   tintList= AppCompatResources.getColorStateList(context, R.color.abc_tint_spinner);
		}
		else if (containsId(menuIconIds, resId)) {
			tintList = ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
		} 
		else if (containsId(tabIndicatorIds, resId)) {
			tintList = AppCompatResources.getColorStateList(context, R.color.abc_tint_default);
		} 
		else if (containsId(checkableButtonIds, resId)) {
			tintList = AppCompatResources.getColorStateList(context, R.color.abc_tint_btn_checkable);
		} 
		else if (resId== R.drawable.abc_seekbar_thumb_material) {
			tintList = AppCompatResources.getColorStateList(context, R.color.abc_tint_seek_thumb);
		}
        else {
            tintList = null;
        }
		return tintList;
    }

	/**
	 * A linear scan returning true at the first equal id, and false for an empty array.
	 */
	public static boolean containsId(int[] idList, int id) {
        for (int i = 0; i < idList.length; i++) {
            if (idList[i] == id) {
                return true;
            }
        }
        return false;
    }
	
	public static ColorStateList createButtonTintList(Context context, int colorButtonNormal) 
	{
        // Four entries matched in order: disabled, pressed, focused, then the empty set as
        // fallback. The fallback is placed last so the specific states are tried first.
        final int[][] states = new int[4][];
        final int[] colors = new int[4];

        final int colorControlHighlight = ThemeUtils.getThemeAttrColor(context,
                R.attr.colorControlHighlight);
        // The disabled color is read from colorButtonNormal in the theme, not from the passed
        // argument, so all three button kinds share it.
        final int disabledColor = ThemeUtils.getDisabledThemeAttrColor(context,
                R.attr.colorButtonNormal);

        states[0] = ColorResolver.DISABLED_STATE_SET;
        colors[0] = disabledColor;
        states[1] = ColorResolver.PRESSED_STATE_SET;
        // Pressed and focused both overlay colorControlHighlight on the base color. With a
        // transparent base, as for borderless buttons, the result is the highlight color itself.
        colors[1] = ColorUtils.compositeColors(colorControlHighlight, colorButtonNormal);
        states[2] = ColorResolver.FOCUSED_STATE_SET;
        colors[2] = ColorUtils.compositeColors(colorControlHighlight, colorButtonNormal);
        states[3] = ColorResolver.EMPTY_STATE_SET;
        colors[3] = colorButtonNormal;

        return new ColorStateList(states, colors);
    }
}
