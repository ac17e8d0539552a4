package sg.vallavio.blureffect;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that refuses to center its bounded drawable,
 * but instead keeps it on Top-Center
 */
public class TopCenterImageView extends ImageView {
    public TopCenterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX is set here, so the matrix built in setFrame is what decides placement.
        setScaleType(ScaleType.MATRIX);
    }

    public TopCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCenterImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }


    /**
     * Scales by width only and anchors at the origin, so the image fills the view's width and any
     * extra height is cropped at the bottom. For example, a 200 px wide view with a 100 px
     * drawable gets scale 2.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() == null)
            return super.setFrame(l, t, r, b);
        Matrix matrix = getImageMatrix();
        // This uses the new width from the given bounds, so the scale follows each size change.
        float scaleFactor = (float) (r - l) / (float) getDrawable().getIntrinsicWidth();
        matrix.setScale(scaleFactor, scaleFactor, 0, 0);
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }
}
