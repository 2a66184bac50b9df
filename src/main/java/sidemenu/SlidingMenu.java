package sidemenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A plain side menu: the menu lies behind the content, and the content slides right to show it.
 * behindOffset is the strip of content that stays visible while the menu is open.
 */
public class SlidingMenu extends FrameLayout {

    public final FrameLayout viewBehind;
    public final ViewAbove viewAbove;
    public int behindOffset;
    /** How far the menu moves with the content, 0 (still) to 1 (moves as far). */
    public float scrollScale;

    public SlidingMenu(Context context) {
        super(context);
        viewBehind = new FrameLayout(context);
        viewBehind.setVisibility(View.INVISIBLE);
        viewAbove = new ViewAbove(context);
        addView(viewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View content) {
        viewAbove.removeAllViews();
        viewAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        viewBehind.removeAllViews();
        viewBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        viewBehind.setPadding(0, 0, offset, 0);
    }

    public void setScrollScale(float scale) {
        scrollScale = scale;
    }

    public boolean isMenuShowing() {
        return viewAbove.currentItem == 0;
    }

    public void showMenu() {
        viewAbove.setCurrentItem(0);
    }

    public void showContent() {
        viewAbove.setCurrentItem(1);
    }

    public void toggle() {
        viewAbove.setCurrentItem(isMenuShowing() ? 1 : 0);
    }

    /** The content layer. Item 0 shows the menu, item 1 the content; a tap on the content closes the menu. */
    public class ViewAbove extends FrameLayout {

        public int currentItem = 1;

        public ViewAbove(Context context) {
            super(context);
        }

        public void setCurrentItem(int item) {
            currentItem = item;
            int width = SlidingMenu.this.getWidth() > 0 ? SlidingMenu.this.getWidth() : getResources().getDisplayMetrics().widthPixels;
            float menuWidth = width - behindOffset;
            if (item == 0) {
                viewBehind.setVisibility(View.VISIBLE);
                viewBehind.setTranslationX(-menuWidth * scrollScale);
                viewBehind.animate().translationX(0).setDuration(250);
                animate().translationX(menuWidth).setDuration(250);
            } else {
                viewBehind.animate().translationX(-menuWidth * scrollScale).setDuration(250);
                animate().translationX(0).setDuration(250).withEndAction(() -> {
                    if (currentItem == 1) {
                        viewBehind.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return currentItem == 0;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (currentItem != 0) {
                return super.onTouchEvent(event);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setCurrentItem(1);
            }
            return true;
        }
    }
}
