/*
 * Declares the view operations that transitions use, so each API level can supply its own
 * implementation.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;

/**
 * The view operations transitions need, one implementation per API level (ViewUtilsImpl is the
 * API 29 one).
 */
public abstract class BaseViewOperations {
    public abstract void setBounds(View view, int left, int top, int right, int bottom);

    /**
     * Here and in the matrix and visibility methods the value comes before the view, unlike
     * setBounds, where the view comes first.
     */
    public abstract void setTransitionAlpha(float alpha, View view);

    public abstract float getTransitionAlpha(View view);

    public abstract void transformMatrixToGlobal(Matrix matrix, View view);

    public abstract void transformMatrixToLocal(Matrix matrix, View view);

    public abstract void setAnimationMatrix(Matrix matrix, View view);

    public abstract void setTransitionVisibility(int transitionVisibility, View view);
}
