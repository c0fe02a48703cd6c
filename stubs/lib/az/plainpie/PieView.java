/*
 * Stand-in for the plain-pie library's PieView (az.plainpie), which no registry serves: a ring
 * filled to a percentage, with an inner text and title, in the colours, padding, sizes and typeface
 * it is given. Only the members that the app calls.
 */
package az.plainpie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class PieView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percentage;
    private float angle;
    private String innerText = "";
    private String innerTitle = "";
    private float textSize = 30;
    private float titleSize = 12;
    private boolean titleBold;
    private int textColor = Color.BLACK;
    private int titleColor = Color.BLACK;
    private int innerLineColor = Color.TRANSPARENT;
    private int innerBackgroundColor = Color.WHITE;
    private int mainBackgroundColor = Color.LTGRAY;
    private int percentageColor = Color.BLUE;
    private int gradientEndColor = Color.BLUE;
    private int innerPadding = 20;
    private int innerTextVisibility = VISIBLE;
    private int innerTitleVisibility = VISIBLE;
    private Typeface typeface = Typeface.DEFAULT;

    public PieView(Context context) {
        super(context);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getPercentage() {
        return percentage;
    }

    /** Fills the ring to the percentage at once; a PieAngleAnimation sweeps it there instead. */
    public void setPercentage(float percentage) {
        this.percentage = percentage;
        setPieAngle(percentage * 3.6f);
    }

    public void setPieAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    public void setInnerText(String text) {
        innerText = text;
        invalidate();
    }

    public void setInnerTitleText(String title) {
        innerTitle = title;
        invalidate();
    }

    public void setPercentageTextSize(float size) {
        textSize = size;
    }

    public void setInnerTitleSize(float size) {
        titleSize = size;
    }

    public void setInnerTitleWeight(String weight) {
        titleBold = "bold".equals(weight);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setInnerTitleColor(int color) {
        titleColor = color;
    }

    public void setInnerLineColor(int color) {
        innerLineColor = color;
    }

    public void setTextFont(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setInnerBackgroundColor(int color) {
        innerBackgroundColor = color;
    }

    public void setMainBackgroundColor(int color) {
        mainBackgroundColor = color;
    }

    public void setPercentageBackgroundColor(int color) {
        percentageColor = color;
        gradientEndColor = color;
    }

    public void setPercentageBackgroundGradientColor(int start, int end) {
        percentageColor = start;
        gradientEndColor = end;
    }

    public void setPieInnerPadding(int padding) {
        innerPadding = padding;
        invalidate();
    }

    public void setInnerTextVisibility(int visibility) {
        innerTextVisibility = visibility;
        invalidate();
    }

    public void setInnerTitleVisibility(int visibility) {
        innerTitleVisibility = visibility;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().scaledDensity;
        RectF outer = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mainBackgroundColor);
        canvas.drawOval(outer, paint);

        paint.setShader(new LinearGradient(outer.left, outer.top, outer.right, outer.bottom,
                percentageColor, gradientEndColor, Shader.TileMode.CLAMP));
        canvas.drawArc(outer, -90, angle, true, paint);
        paint.setShader(null);

        float padding = Math.min(innerPadding, size / 2 - 1);
        RectF inner = new RectF(outer.left + padding, outer.top + padding, outer.right - padding, outer.bottom - padding);
        paint.setColor(innerBackgroundColor);
        canvas.drawOval(inner, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(innerLineColor);
        canvas.drawOval(inner, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        if (innerTextVisibility == VISIBLE) {
            paint.setTypeface(typeface);
            paint.setColor(textColor);
            paint.setTextSize(textSize * density);
            canvas.drawText(innerText, outer.centerX(), outer.centerY() + textSize * density / 3, paint);
        }
        if (innerTitleVisibility == VISIBLE && innerTitle != null) {
            paint.setTypeface(Typeface.create(typeface, titleBold ? Typeface.BOLD : Typeface.NORMAL));
            paint.setColor(titleColor);
            paint.setTextSize(titleSize * density);
            canvas.drawText(innerTitle, outer.centerX(), outer.centerY() + textSize * density / 3 + titleSize * density * 1.5f, paint);
        }
    }
}
