/*
 * Draws an animated loading emblem: a glowing red disc with three dots and trails orbiting inside,
 * an outer ring, a diagonal stroke and flickering arcs around it. The constructor starts an
 * endless animator whose SpinnerUpdater in mode 0 advances rotation, phase and pathTimer and
 * invalidates the view; onDraw reads those fields on each frame. A separate ramp can set speed and
 * animatedFraction, which speed up the rotation, brighten the glow and add arcs, and
 * SpinnerEndListener resets them.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.naruto.port.LauncherActivity;

import java.util.Random;

public final class SpinnerView extends View {
    public final Paint glowPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trailPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint sparkPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path  arcPath       = new Path();
    public final Random random       = new Random();
    public float rotation, phase, speed = 20f, pathTimer;
    public long lastNanos;
    /**
     * Radius the shader was last built for; -1 forces the first build.
     */
    public float lastRadius = -1f;
    public SpinnerView(LauncherActivity c) {
        super(c);
        // Software layer so the BlurMaskFilter glow draws; hardware-accelerated canvases have not
        // supported mask filters on every Android version.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dotPaint.setColor(0xFF0A0505);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFF0A0505);
        trailPaint.setStyle(Paint.Style.STROKE);
        trailPaint.setStrokeCap(Paint.Cap.ROUND);
        trailPaint.setColor(0xCC3A0A0C);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        sparkPaint.setStyle(Paint.Style.STROKE);
        sparkPaint.setStrokeJoin(Paint.Join.ROUND);
        // orbital loop (mode 0: rotation, phase, pathTimer)
        ValueAnimator spin = ValueAnimator.ofFloat(0f, 1f);
        // The duration only sets the update cadence; the motion comes from the elapsed time
        // measured in SpinnerUpdater.
        spin.setDuration(1000);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        spin.addUpdateListener(new SpinnerUpdater(this, 0));
        spin.start();
    }

    /**
     * Ramp progress from 0 to 1; it stays 0 when no ramp is running.
     */
    public float animatedFraction;

    @Override
    public final void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is 62% of half the smaller side: a 400×300 view gives r = 93. An unmeasured
        // view draws nothing.
        float r = Math.min(cx, cy) * 0.62f;
        if (r <= 0) return;
        // The gradient is rebuilt only when the radius changes, keeping allocations out of most
        // frames.
        if (lastRadius != r) {
            gradientPaint.setShader(new RadialGradient(cx, cy, r,
                    new int[] { 0xFFFF3B3B, 0xFFD3101A, 0xFF7A0008 },
                    new float[] { 0f, 0.6f, 1f }, Shader.TileMode.CLAMP));
            ringPaint.setStrokeWidth(r * 0.06f);
            trailPaint.setStrokeWidth(r * 0.05f);
            lastRadius = r;
        }
        // pulse swings between 0 and 1 with a period of 2π/2.2, about 2.9 s of phase. Glow alpha
        // runs from 90 (pulse 0, no ramp) to 220 (pulse 1, ramp done), within 255.
        float pulse = 0.5f + 0.5f * (float) Math.sin(phase * 2.2);
        int a = (int) (60 * animatedFraction + (70 * pulse + 90));
        glowPaint.setColor(Color.argb(a, 70, 160, 255));
        glowPaint.setMaskFilter(new BlurMaskFilter(r * 0.28f, BlurMaskFilter.Blur.NORMAL));
        canvas.drawCircle(cx, cy, r * (1.08f + 0.05f * pulse), glowPaint);
        canvas.drawCircle(cx, cy, r, gradientPaint); // filled disc
        float orbit = r * 0.58f;
        // The orbit ring uses a thinner stroke, which is set back to 0.06 r before the outer ring
        // is drawn.
        ringPaint.setStrokeWidth(r * 0.045f);
        canvas.drawCircle(cx, cy, orbit, ringPaint);
        canvas.save();
        canvas.translate(cx, cy);
        // Only the dots and trails sit in the rotated frame; save and restore keep everything else
        // upright.
        canvas.rotate(rotation);
        double phaseOffset = -Math.PI / 2.0;
        for (int i = 0; i < 3; i++) {
            // The dots are 120° apart, the first straight up at -π/2.
            double ang = i * 2 * Math.PI / 3.0 + phaseOffset;
            float x = orbit * (float) Math.cos(ang), y = orbit * (float) Math.sin(ang);
            float dotR = r * 0.12f;
            float tailSpan = 1.5f; // radians, head -> tip
            float start = (float) ang + 0.6f;
            canvas.drawCircle(x, y, dotR, dotPaint); // head, then its trail
            // Each dot gets 25 trail circles. t runs from 0.04 to 1, placing them from 0.66 to 2.1
            // rad past the dot's angle and from 0.66 to 2.1 dot radii out, while they shrink from
            // about 0.82 to 0.05 dot radii.
            for (int sIdx = 1; sIdx < 26; sIdx++) {
                float t = sIdx / 25f;
                double ta = t * (double) tailSpan + start;
                float dist = dotR * (0.6f + t * 1.5f);
                float tr = dotR * (0.85f - t * 0.8f);
                canvas.drawCircle(x + dist * (float) Math.cos(ta),
                        y + dist * (float) Math.sin(ta), tr, dotPaint);
            }
        }
        canvas.restore();
        canvas.drawCircle(cx, cy, r * 0.18f, dotPaint); // hub dot
        ringPaint.setStrokeWidth(r * 0.06f);
        canvas.drawCircle(cx, cy, r, ringPaint);
        // diagonal stroke, then the rerolling arc path
        canvas.drawLine(cx - r * 0.10f, cy - r * 1.30f, cx + r * 0.06f, cy + r * 1.25f, trailPaint);
        // SpinnerUpdater counts pathTimer down. When it runs out the arcs are regenerated with a
        // new life of 0.08 to 0.18 s, which produces the flicker.
        if (pathTimer <= 0) {
            arcPath.reset();
            // 5 branches at rest, rising to 11 when animatedFraction reaches 1.
            int branches = 5 + (int) (animatedFraction * 6);
            for (int b = 0; b < branches; b++) {
                double angle = random.nextFloat() * Math.PI * 2;
                // Each branch starts just outside the disc, at 1.05 to 1.17 r, then takes 6 steps
                // of 0.12 to 0.24 rad with a radius jitter of ±0.11 r.
                float sr = r * (1.05f + random.nextFloat() * 0.12f);
                float sx = sr * (float) Math.cos(angle);
                float sy = sr * (float) Math.sin(angle);
                arcPath.moveTo(cx + sx, cy + sy);
                for (int sg = 0; sg < 6; sg++) {
                    angle += 0.12 + random.nextFloat() * 0.12;
                    float dist = sr + (random.nextFloat() - 0.5f) * r * 0.22f;
                    arcPath.lineTo(cx + dist * (float) Math.cos(angle), cy + dist * (float) Math.sin(angle));
                }
            }
            pathTimer = 0.08f + random.nextFloat() * 0.10f;
        }
        arcPaint.setColor(Color.argb(150, 90, 180, 255));
        arcPaint.setStrokeWidth(r * 0.07f);
        // The same path is stroked twice: first a wide translucent glow, then a thin bright core
        // on top.
        canvas.drawPath(arcPath, arcPaint);
        sparkPaint.setColor(Color.argb(240, 230, 246, 255));
        sparkPaint.setStrokeWidth(r * 0.022f);
        canvas.drawPath(arcPath, sparkPaint);
    }
}
