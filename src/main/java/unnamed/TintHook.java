package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class TintHook implements ResourceManager.TintProvider
{
	public final int[] textfieldIds = {
        DrawableIds.abc_textfield_search_default_mtrl_alpha,
        DrawableIds.abc_textfield_default_mtrl_alpha,
        DrawableIds.abc_ab_share_pack_mtrl_alpha
    };
    public final int[] menuIconIds = {
        DrawableIds.abc_ic_commit_search_api_mtrl_alpha,
        DrawableIds.abc_seekbar_tick_mark_material,
        DrawableIds.abc_ic_menu_share_mtrl_alpha,
        DrawableIds.abc_ic_menu_copy_mtrl_am_alpha,
        DrawableIds.abc_ic_menu_cut_mtrl_alpha,
        DrawableIds.abc_ic_menu_selectall_mtrl_alpha,
        DrawableIds.abc_ic_menu_paste_mtrl_am_alpha
    };
	
    public final int[] textfieldTintIds = {
        DrawableIds.abc_textfield_activated_mtrl_alpha,
        DrawableIds.abc_textfield_search_activated_mtrl_alpha,
        DrawableIds.abc_cab_background_top_mtrl_alpha,
        DrawableIds.abc_text_cursor_material,
        DrawableIds.abc_text_select_handle_left_mtrl_dark,
        DrawableIds.abc_text_select_handle_middle_mtrl_dark,
        DrawableIds.abc_text_select_handle_right_mtrl_dark,
        DrawableIds.abc_text_select_handle_left_mtrl_light,
        DrawableIds.abc_text_select_handle_middle_mtrl_light,
        DrawableIds.abc_text_select_handle_right_mtrl_light
    };
	
    public final int[] popupBackgroundIds = {
        DrawableIds.abc_popup_background_mtrl_mult,
        DrawableIds.abc_cab_background_internal_bg,
        DrawableIds.abc_menu_hardkey_panel_mtrl_mult
    };
	
    public final int[] tabIndicatorIds = {
        DrawableIds.abc_tab_indicator_material,
        DrawableIds.abc_textfield_search_material
    };
	
    public final int[] checkableButtonIds = {
        DrawableIds.abc_btn_check_material,
        DrawableIds.abc_btn_radio_material,
        DrawableIds.abc_btn_check_material_anim,
        DrawableIds.abc_btn_radio_material_anim
    };

	public static void applyColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        // First, mutate the drawable since we're altering the state
        if (DrawableUtils.shouldMutate(drawable)) {
            drawable = drawable.mutate();
        }
        PorterDuffColorFilter filter =DrawableManager.getPorterDuffColorFilter(
                color, mode == null ? DrawableManager.defaultMode : mode);
        drawable.setColorFilter(filter);
    }

	public TintHook()
	{}
	
    @Override
    public final ColorStateList getTintList(Context context, int resId) {
        final ColorStateList tintList;
		
		if (resId== DrawableIds.abc_edit_text_material) {
			tintList = ColorStateListUtils.getColorStateList(context, ColorListIds.abc_tint_edittext);
		} 
		else if (resId== DrawableIds.abc_switch_track_mtrl_alpha) {
				tintList =  ColorStateListUtils.getColorStateList(context, ColorListIds.abc_tint_switch_track);
		}
		else if (resId== DrawableIds.abc_switch_thumb_material) {

				final int[][] states = new int[3][];
				final int[] colors = new int[3];

				final int colorSwitchThumbNormal = AttrIds.colorSwitchThumbNormal;
				final ColorStateList thumbColor =  ColorResolver.getThemeAttrColorStateList(context,
						colorSwitchThumbNormal);

				if (thumbColor != null && thumbColor.isStateful()) {
					// If colorSwitchThumbNormal is a valid ColorStateList, we'll extend it
					states[0] = ColorResolver.DISABLED_STATE_SET;
					colors[0] = thumbColor.getColorForState(states[0], Color.TRANSPARENT);
					states[1] = ColorResolver.CHECKED_STATE_SET;
					colors[1] = ColorResolver.getThemeAttrColor(context,
							AttrIds.colorControlActivated);
					states[2] = ColorResolver.EMPTY_STATE_SET;
					colors[2] = thumbColor.getDefaultColor();
				} else {
					states[0] = ColorResolver.DISABLED_STATE_SET;
					colors[0] = ColorResolver.getDisabledThemeAttrColor(context,
							colorSwitchThumbNormal);
					states[1] = ColorResolver.CHECKED_STATE_SET;
					colors[1] = ColorResolver.getThemeAttrColor(context,
							AttrIds.colorControlActivated);
					states[2] = ColorResolver.EMPTY_STATE_SET;
					colors[2] = ColorResolver.getThemeAttrColor(context,
							colorSwitchThumbNormal);
				}

				tintList = new ColorStateList(states, colors);
		} 
		else if (resId== DrawableIds.abc_btn_default_mtrl_shape) {
			  tintList =  createButtonTintList(context,
					   ColorResolver.getThemeAttrColor(context, AttrIds.colorButtonNormal));
		} 
		else if (resId== DrawableIds.abc_btn_borderless_material) {
			   tintList= createButtonTintList(context, Color.TRANSPARENT);
		} 
		else if (resId== DrawableIds.abc_btn_colored_material) {
			
			  tintList= createButtonTintList(context,
					   ColorResolver.getThemeAttrColor(context, AttrIds.colorAccent));
		} 
		else if (resId== DrawableIds.abc_spinner_mtrl_am_alpha || resId== DrawableIds.abc_spinner_textfield_background_material) {
			   tintList= ColorStateListUtils.getColorStateList(context, ColorListIds.abc_tint_spinner);
		}
		else if (containsId(menuIconIds, resId)) {
			tintList = ColorResolver.getThemeAttrColorStateList(context, AttrIds.colorControlNormal);
		} 
		else if (containsId(tabIndicatorIds, resId)) {
			tintList = ColorStateListUtils.getColorStateList(context, ColorListIds.abc_tint_default);
		} 
		else if (containsId(checkableButtonIds, resId)) {
			tintList = ColorStateListUtils.getColorStateList(context, ColorListIds.abc_tint_btn_checkable);
		} 
		else if (resId== DrawableIds.abc_seekbar_thumb_material) {
			tintList = ColorStateListUtils.getColorStateList(context, ColorListIds.abc_tint_seek_thumb);
		}
        else {
            tintList = null;
        }
		return tintList;
    }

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
        final int[][] states = new int[4][];
        final int[] colors = new int[4];

        final int colorControlHighlight = ColorResolver.getThemeAttrColor(context,
                AttrIds.colorControlHighlight);
        final int disabledColor = ColorResolver.getDisabledThemeAttrColor(context,
                AttrIds.colorButtonNormal);

        states[0] = ColorResolver.DISABLED_STATE_SET;
        colors[0] = disabledColor;
        states[1] = ColorResolver.PRESSED_STATE_SET;
        colors[1] = ColorUtils.compositeColors(colorControlHighlight, colorButtonNormal);
        states[2] = ColorResolver.FOCUSED_STATE_SET;
        colors[2] = ColorUtils.compositeColors(colorControlHighlight, colorButtonNormal);
        states[3] = ColorResolver.EMPTY_STATE_SET;
        colors[3] = colorButtonNormal;

        return new ColorStateList(states, colors);
    }
}
