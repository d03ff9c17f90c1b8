/*
 * Draws the frame laid over the trailer: a vertical dark gradient and a radial vignette, a double
 * rounded border with corner brackets, and a pill-shaped "TRAILER" badge with a pulsing red dot.
 * onSizeChanged builds the size-dependent shaders and paths once per size, and onDraw reuses them
 * every frame. onDraw also advances a phase clock and requests the next frame, so the dot keeps
 * animating. The view never consumes touch events.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.naruto.port.LauncherActivity;

public final class TrailerView extends View {
    public final TrailerLayout owner;
    public final Paint backgroundPaint = new Paint();
    public final Paint vignettePaint = new Paint();
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint innerBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint buttonFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint buttonStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path cornerPath = new Path();
    public final Path chevronPath = new Path();
    /**
     * Reused for both borders and the badge, so each draw sets it first.
     */
    public final RectF buttonRect = new RectF();
    /**
     * Zero means no frame has been drawn yet, so the first frame advances no time.
     */
    public long lastFrameNanos;
    /**
     * Animation time in seconds, summed from capped frame gaps.
     */
    public float phase;
    public float buttonHeight;
    public float buttonWidth;
    public float chevronSize;

    public TrailerView(TrailerLayout owner, LauncherActivity context) {
        super(context);
        this.owner = owner;
        borderPaint.setStyle(Paint.Style.STROKE);
        innerBorderPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths scale with density so they keep the same physical size.
        innerBorderPaint.setStrokeWidth(2.4f * owner.density);
        buttonFillPaint.setStyle(Paint.Style.FILL);
        buttonFillPaint.setColor(0xB8040A18);
        buttonStrokePaint.setStyle(Paint.Style.STROKE);
        buttonStrokePaint.setStrokeWidth(Math.max(1f, owner.density));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFFFF3B3B);
        labelPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        labelPaint.setLetterSpacing(0.18f);
    }

    @Override public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        float scale = owner.density;
        backgroundPaint.setShader(new LinearGradient(
                0, 0, 0, height,
                new int[]{0x8C040A18, 0x1A040A18, 0x33040A18, 0xE6040A18, 0xFF050B1C},
                new float[]{0f, 0.25f, 0.5f, 0.78f, 1f},
                Shader.TileMode.CLAMP
        ));
        // Clear from a centre placed 40% down out to half the radius, then fading to 0xB0 alpha at
        // the edge; the radius is 0.75 of the larger side, e.g. 600 px for an 800×400 view.
        vignettePaint.setShader(new RadialGradient(
                width / 2f, height * 0.4f, Math.max(width, height) * 0.75f,
                new int[]{0, 0, 0xB0040A18},
                new float[]{0f, 0.5f, 1f},
                Shader.TileMode.CLAMP
        ));

        // Each corner gets an L bracket of two arms, each notch long, meeting at a point inset
        // from that corner; at density 2 the inset is 16 px and each arm is 28 px.
        float inset = 8f * scale;
        float notch = 14f * scale;
        cornerPath.reset();
        cornerPath.moveTo(inset, inset + notch);
        cornerPath.lineTo(inset, inset);
        cornerPath.lineTo(inset + notch, inset);
        cornerPath.moveTo(width - inset - notch, inset);
        cornerPath.lineTo(width - inset, inset);
        cornerPath.lineTo(width - inset, inset + notch);
        cornerPath.moveTo(inset, height - inset - notch);
        cornerPath.lineTo(inset, height - inset);
        cornerPath.lineTo(inset + notch, height - inset);
        cornerPath.moveTo(width - inset - notch, height - inset);
        cornerPath.lineTo(width - inset, height - inset);
        cornerPath.lineTo(width - inset, height - inset - notch);

        labelPaint.setTextSize(9.5f * scale);
        buttonHeight = 20f * scale;
        // The badge is the label width plus 30 dp: 19 dp to the left of the text, which holds the
        // dot, and 11 dp to the right.
        buttonWidth = labelPaint.measureText("TRAILER") + 30f * scale;
        chevronSize = 12f * scale;
        chevronPath.reset();
        chevronPath.moveTo(-chevronSize * 0.45f, -chevronSize * 0.22f);
        chevronPath.lineTo(-chevronSize * 0.15f, -chevronSize * 0.22f);
        chevronPath.lineTo(chevronSize * 0.18f, -chevronSize * 0.5f);
        chevronPath.lineTo(chevronSize * 0.18f, chevronSize * 0.5f);
        chevronPath.lineTo(-chevronSize * 0.15f, chevronSize * 0.22f);
        chevronPath.lineTo(-chevronSize * 0.45f, chevronSize * 0.22f);
        chevronPath.close();
    }

    @Override public final void onDraw(Canvas canvas) {
        long now = System.nanoTime();
        // The frame gap is capped at 0.05 s, so a long pause between draws advances the pulse by
        // at most 50 ms.
        float dt = lastFrameNanos == 0 ? 0 : Math.min((now - lastFrameNanos) / 1e9f, 0.05f);
        lastFrameNanos = now;
        phase += dt;
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        canvas.drawRect(0, 0, width, height, vignettePaint);

        float scale = owner.density;
        float rounding = 12f * scale;
        borderPaint.setStrokeWidth(5f * scale);
        borderPaint.setColor(0xFF071A35);
        // The dark 5 dp stroke is centred 2.5 dp inside the edge and so covers the outer 5 dp; the
        // light 2 dp stroke is then centred 1 dp in, covering the outer 2 dp on top of it.
        buttonRect.set(2.5f * scale, 2.5f * scale, width - 2.5f * scale, height - 2.5f * scale);
        canvas.drawRoundRect(buttonRect, rounding, rounding, borderPaint);
        borderPaint.setStrokeWidth(2f * scale);
        borderPaint.setColor(0xFF5AB4FF);
        buttonRect.set(scale, scale, width - scale, height - scale);
        canvas.drawRoundRect(buttonRect, rounding, rounding, borderPaint);
        innerBorderPaint.setColor(TrailerLayout.withAlpha(0xFF5AB4FF, 0.9f));
        canvas.drawPath(cornerPath, innerBorderPaint);

        float left = 14f * scale;
        float top = 14f * scale;
        buttonRect.set(left, top, left + buttonWidth, top + buttonHeight);
        canvas.drawRoundRect(buttonRect, buttonHeight / 2f, buttonHeight / 2f, buttonFillPaint);
        buttonStrokePaint.setColor(TrailerLayout.withAlpha(0xFFCFE3FF, 0.55f));
        canvas.drawRoundRect(buttonRect, buttonHeight / 2f, buttonHeight / 2f, buttonStrokePaint);

        // Dot alpha swings between 0.2 and 1.0, with one cycle about every 2.86 s (2π / 2.2).
        float pulse = 0.6f + 0.4f * (float) Math.sin(phase * 2.2f);
        dotPaint.setColor(TrailerLayout.withAlpha(0xFFFF3B3B, pulse));
        canvas.drawCircle(left + 11f * scale, top + buttonHeight / 2f, 3.2f * scale, dotPaint);
        labelPaint.setColor(0xFFCFE3FF);
        // Subtracting half of descent + ascent, where ascent is negative, centres the text
        // vertically on the badge's midline.
        canvas.drawText("TRAILER", left + 19f * scale, top + buttonHeight / 2f - (labelPaint.descent() + labelPaint.ascent()) / 2f, labelPaint);

        // Schedules another draw for the next display frame, so onDraw keeps running while the
        // view is shown.
        postInvalidateOnAnimation();
    }

    /**
     * Returning false leaves every touch unconsumed.
     */
    @Override public final boolean onTouchEvent(MotionEvent event) { return false; }
}
