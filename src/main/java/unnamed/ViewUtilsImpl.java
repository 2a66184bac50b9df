package unnamed;

import android.graphics.Matrix;
import android.view.View;

/**
 * Stateless adapter that passes each view operation to a View method. Note the
 * argument order: the alpha, matrix and visibility methods take the value before the view.
 */
public final class ViewUtilsImpl extends BaseViewOperations {
    @Override
    public void setBounds(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public void setTransitionAlpha( float alpha, View view) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public void transformMatrixToGlobal(Matrix matrix, View view) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public void transformMatrixToLocal(Matrix matrix, View view) {
        view.transformMatrixToLocal(matrix);
    }

    @Override
    public void setAnimationMatrix(Matrix matrix, View view) {
        view.setAnimationMatrix(matrix);
    }

    @Override
    public void setTransitionVisibility(int transitionVisibility, View view) {
        view.setTransitionVisibility(transitionVisibility);
    }

}
