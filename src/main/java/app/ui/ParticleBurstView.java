package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/** Transparent layer that throws bursts of fading particles; it never takes touches. */
public final class ParticleBurstView extends View {
    public static final int[] colors = {0xFF5AB4FF, 0xFFCFE3FF, 0xFFFFE08A};
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Random random = new Random();
    /** One array per live particle: x, y, speed x, speed y (px/s), age, lifetime (s), radius, colour index. */
    public final ArrayList<float[]> particles = new ArrayList<>();
    /** Zero while nothing lives, so the first frame after a burst moves nothing. */
    public long lastNanos;

    public ParticleBurstView(Context context) {
        super(context);
    }

    /** Throws count particles from (x, y) in random directions and speeds; each fades out over 0.6–0.8 s. */
    public void burst(int count, float x, float y) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            float speed = (60f + random.nextFloat() * 200f) * density;
            particles.add(new float[]{x, y, (float) Math.cos(angle) * speed, (float) Math.sin(angle) * speed,
                    0f, 0.6f + random.nextFloat() * 0.2f, (1.5f + random.nextFloat() * 2f) * density, random.nextInt(colors.length)});
        }
        postInvalidateOnAnimation();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        long now = System.nanoTime();
        float dt = lastNanos == 0 ? 0f : (now - lastNanos) / 1e9f;
        lastNanos = now;
        for (int i = particles.size() - 1; i >= 0; i--) {
            float[] p = particles.get(i);
            p[4] += dt;
            if (p[4] >= p[5]) {
                particles.remove(i);
                continue;
            }
            p[0] += p[2] * dt;
            p[1] += p[3] * dt;
            paint.setColor(colors[(int) p[7]]);
            paint.setAlpha((int) (255 * (1f - p[4] / p[5])));
            canvas.drawCircle(p[0], p[1], p[6], paint);
        }
        // Frames are asked for only while particles live.
        if (particles.isEmpty()) lastNanos = 0;
        else postInvalidateOnAnimation();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }
}
