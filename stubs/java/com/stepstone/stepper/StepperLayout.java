// Stand-in for material-stepper's StepperLayout (com.stepstone.stepper:material-stepper is served by no registry).
// Members keep the R8 names the app's code uses: A adapter, B stepper type, E current step, K listener,
// d complete button and d(int, boolean) go to a step, w/F/H flags, callbacks e (back), g (complete), i (next),
// listener j. The tabs type is the library's TabsStepperType, kept in the app's sources as unnamed.TabsStepAdapter.
package com.stepstone.stepper;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.stepstone.stepper.adapter.StepAdapter;
import com.stepstone.stepper.internal.type.AbstractStepperType;
import com.stepstone.stepper.internal.widget.TabsContainer;

import unnamed.TabsStepAdapter;

/** Shows the steps of its adapter one page at a time, with tabs above and back/next/complete below. */
public class StepperLayout extends LinearLayout implements TabsContainer.TabItemListener {

    /** Told when the stepper completes, fails a check, changes step or is left from the first step. */
    public interface j {
        void onCompleted(View completeButton);

        /** A step's check failed. */
        void a();

        /** Back was pressed on the first step. */
        void g();

        /** Another step became the current one. */
        void o();
    }

    /** Handed to a step's back handler. */
    public static class e {
        public final StepperLayout this$0$;

        e(StepperLayout layout) {
            this$0$ = layout;
        }
    }

    /** Handed to the last step's complete handler. */
    public static class g {
        public final StepperLayout this$0$;

        g(StepperLayout layout) {
            this$0$ = layout;
        }
    }

    /** Handed to a step's next handler. */
    public static class i {
        public final StepperLayout this$0$;

        i(StepperLayout layout) {
            this$0$ = layout;
        }
    }

    public StepAdapter A;
    public AbstractStepperType B;
    /** The current step. */
    public int E;
    public j K;
    /** The complete button. */
    public final Button d;
    /** Back on the first step tells the listener (g) instead of doing nothing. */
    public boolean w = true;
    /** Failed steps keep their error mark after the user moves on. */
    public boolean F = true;
    /** Failed steps show their error message in the tabs. */
    public boolean H = true;

    private final ViewPager pager;
    private final Button backButton;
    private final Button nextButton;
    private final int selectedColor;

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedValue accent = new TypedValue();
        selectedColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true) && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                ? accent.data : Color.rgb(0x21, 0x96, 0xF3);

        TabsContainer tabs = new TabsContainer(context);
        tabs.setId(id("ms_stepTabsContainer"));
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Pages change only through the buttons, so a step is never left unchecked by a swipe.
        pager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };
        pager.setId(id("ms_stepPager"));
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        // The captions are fixed here, where the library takes them from the layout's attributes
        // or its own string resources.
        backButton = button(buttons, "ms_stepPrevButton", "Назад", v -> onBack());
        buttons.addView(new View(context), new LayoutParams(0, 1, 1f));
        nextButton = button(buttons, "ms_stepNextButton", "Далее", v -> onNext());
        d = button(buttons, "ms_stepCompleteButton", "Готово", v -> onComplete());
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // This is always the tabs type, while the library picks dots, progress bar, tabs or none
        // from the layout's ms_stepperType attribute.
        B = new TabsStepAdapter(this);
    }

    private int id(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private Button button(LinearLayout bar, String name, String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setId(id(name));
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button);
        return button;
    }

    public void setAdapter(StepAdapter adapter) {
        A = adapter;
        pager.setAdapter(adapter.getPagerAdapter());
        B.onStepSource(adapter);
        E = 0;
        d(0, false);
    }

    public void setListener(j listener) {
        K = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getUnselectedColor() {
        // These colours are fixed here, where the library reads the step colours from the layout's
        // attributes.
        return Color.GRAY;
    }

    public int getErrorColor() {
        return Color.rgb(0xF4, 0x43, 0x36);
    }

    public int getTabStepDividerWidth() {
        return (int) (16 * getResources().getDisplayMetrics().density);
    }

    /** Shows the step at position and sets the buttons for it. */
    public void d(int position, boolean animated) {
        E = position;
        pager.setCurrentItem(position, animated);
        boolean last = position == A.getCount() - 1;
        backButton.setVisibility(position > 0 || w ? VISIBLE : INVISIBLE);
        nextButton.setVisibility(last ? GONE : VISIBLE);
        d.setVisibility(last ? VISIBLE : GONE);
        B.onStepSelected(position, animated);
        if (K != null) {
            K.o();
        }
        a current = A.findFragment(position);
        if (current != null) {
            current.a();
        }
    }

    /** The current step's page, checked; null when it is not there or its check failed. */
    private a checkedStep() {
        a step = A.findFragment(E);
        if (step == null) {
            return null;
        }
        VerificationError error = step.d();
        B.setError(E, error);
        if (error == null) {
            return step;
        }
        step.i();
        B.onStepSelected(E, false);
        if (K != null) {
            K.a();
        }
        return null;
    }

    private void onNext() {
        a step = checkedStep();
        if (step != null) {
            step.g(new i(this));
        }
    }

    private void onComplete() {
        a step = checkedStep();
        if (step != null) {
            step.e(new g(this));
        }
    }

    private void onBack() {
        a step = A.findFragment(E);
        if (step != null) {
            step.j(new e(this));
        }
    }

    /** A tab leads back to an earlier step; later steps are reached through their checks. */
    @Override
    public void onTabClicked(int position) {
        if (position < E) {
            E = position;
            d(position, true);
        }
    }
}
