package pelmelin.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A five-pointed star centred in the view: filled with a colour or a shader and outlined with a
 * stroke colour. The scale is the star's diameter as a share of the smaller side.
 */
public class StarView extends View {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mScale = 1f;

    public StarView(Context context) {
        super(context);
        init();
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mFillPaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** Fills the star with a plain colour, dropping any shader. */
    public void setStarColor(int color) {
        mFillPaint.setShader(null);
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    public void setScale(float scale) {
        mScale = scale;
        invalidate();
    }

    /** Fills the star with the shader instead of the colour. */
    public void setShader(Shader shader) {
        mFillPaint.setShader(shader);
        invalidate();
    }

    /** Radius of the arcs rounding the star's corners; 0 keeps them sharp. */
    protected float getArcLength() {
        return 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy) * mScale;
        float inner = outer * 0.382f;
        mPath.reset();
        for (int i = 0; i < 10; i++) {
            float r = i % 2 == 0 ? outer : inner;
            double angle = Math.PI * i / 5 - Math.PI / 2;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) mPath.moveTo(x, y);
            else mPath.lineTo(x, y);
        }
        mPath.close();
        CornerPathEffect corners = getArcLength() > 0 ? new CornerPathEffect(getArcLength()) : null;
        mFillPaint.setPathEffect(corners);
        mStrokePaint.setPathEffect(corners);
        canvas.drawPath(mPath, mFillPaint);
        canvas.drawPath(mPath, mStrokePaint);
    }
}
