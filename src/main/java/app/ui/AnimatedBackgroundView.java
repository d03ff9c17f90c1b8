/*
 * Draws a layered, continuously animated night sky: a gradient backdrop, a shaded sun disc,
 * drifting flattened clouds, a pulsing halo, occasional branching lightning with a flash, slanted
 * rain streaks, a hill silhouette and rising flickering motes. onSizeChanged seeds every moving
 * element from the view's size and rebuilds the fixed hill outline, so it must run before onDraw
 * shows anything meaningful. onDraw advances a shared clock by the frame delta, moves each
 * element, paints the layers back to front, and then schedules the next frame. The per-element
 * arrays and the seeded Random are the state shared between the two.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import java.util.Random;

/** 背景:天空渐变、太阳、飘动的云、呼吸式光晕、不定时的闪电、斜向雨丝、远处低地轮廓,以及向上消散的光点。 */
public final class AnimatedBackgroundView extends View {
    public final Paint backgroundPaint = new Paint();
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cloudPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint streakPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint boltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint overlayPaint = new Paint();
    public final Paint hillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path boltPath = new Path();
    public final Path hillPath = new Path();
    /**
     * Fixed seed, so each new view gets the same sequence of positions and bolt timings as long as
     * calls happen in the same order.
     */
    public final Random random = new Random(3);

    public final float[] particleX = new float[30];
    public final float[] particleY = new float[30];
    public final float[] particleRadius = new float[30];
    public final float[] particleSpeed = new float[30];
    public final float[] particlePhase = new float[30];

    public final float[] streakX = new float[70];
    public final float[] streakY = new float[70];
    public final float[] streakLength = new float[70];

    public final float[] cloudX = new float[7];
    public final float[] cloudY = new float[7];
    public final float[] cloudRadius = new float[7];
    public final float[] cloudSpeed = new float[7]; // 横向速度(像素/秒)

    /**
     * Zero means no frame has been drawn yet; onDraw then uses a delta of 0.
     */
    public long lastFrameTime;
    public float time;
    public float nextBoltTime = 2.5f;
    /**
     * Starts above the 0.45 s flash window, so nothing flashes before the first bolt exists.
     */
    public float boltTimer = 10f;
    /**
     * Halo centre as fractions of width and height: by default a quarter across and half way down.
     */
    public float haloXFactor = 0.25f;
    public float haloYFactor = 0.50f;
    /** Transition progress saved by the launch (transitionStart) and the current one. */
    public float transitionStart;
    public float transitionValue;

    public AnimatedBackgroundView(Activity activity) {
        super(activity);
        // Scaled by screen density, so rain lines are 1.1 dp wide on any display.
        streakPaint.setStrokeWidth(1.1f * getResources().getDisplayMetrics().density);
        streakPaint.setColor(0x40B8D8FF);
        boltPaint.setStyle(Paint.Style.STROKE);
        boltPaint.setStrokeJoin(Paint.Join.ROUND);
        boltPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Vertical sky gradient that darkens toward the top, with its middle stop 60% of the way
        // down.
        backgroundPaint.setShader(new LinearGradient(0, 0, 0, height,
            new int[] {0xFF02050F, 0xFF081634, 0xFF14284F}, new float[] {0f, 0.60f, 1f},
            Shader.TileMode.CLAMP));
        // Passing true scatters the motes over the whole screen at first, rather than starting
        // them all below the bottom edge.
        for (int index = 0; index < particleX.length; index++) resetParticle(index, true);
        for (int index = 0; index < streakX.length; index++) {
            streakX[index] = random.nextFloat() * width;
            streakY[index] = random.nextFloat() * height;
            // Each streak is 2% to 5% of the view height long.
            streakLength[index] = (0.02f + random.nextFloat() * 0.03f) * height;
        }
        // 云:七个缓慢移动的椭圆 blob。
        for (int i = 0; i < cloudX.length; i++) {
            cloudX[i] = random.nextFloat() * width;
            cloudY[i] = (0.05f + random.nextFloat() * 0.35f) * height;
            cloudRadius[i] = (0.18f + random.nextFloat() * 0.22f) * width;
            // Clouds drift 0.4% to 1.4% of the width per second; at 1000 px wide that is 4 to 14
            // px/s.
            cloudSpeed[i] = (0.004f + random.nextFloat() * 0.010f) * width;
        }
        // 远处低地的轮廓(固定),增添深度。
        Random hillRng = new Random(5);
        hillPath.reset();
        hillPath.moveTo(0, height);
        float hx = 0;
        while (hx < width) {
            // Each hump is 6% to 13% of the width and 8% to 16% of the height tall; for a 100 px
            // hump on a 1000 px view the shoulders sit at y 940 and the peak at y 900. The last
            // hump may run past the right edge before the path closes at the bottom right corner.
            float w = (0.06f + hillRng.nextFloat() * 0.07f) * width;
            float bump = (0.08f + hillRng.nextFloat() * 0.08f) * height;
            hillPath.lineTo(hx, height - bump * 0.6f);
            hillPath.lineTo(hx + w * 0.5f, height - bump);
            hx += w;
            hillPath.lineTo(hx, height - bump * 0.6f);
        }
        hillPath.lineTo(width, height);
        hillPath.close();
        hillPaint.setColor(0xFF03070F);
    }

    public final void resetParticle(int index, boolean anyWhere) {
        // Clamped to 1 so a view that has not been laid out still yields finite positions.
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        float density = getResources().getDisplayMetrics().density;
        particleX[index] = random.nextFloat() * width;
        particleY[index] = anyWhere ? random.nextFloat() * height
            : height + random.nextFloat() * height * 0.20f;
        particleRadius[index] = (1f + random.nextFloat() * 2.2f) * density;
        // Negative speed moves motes upward at 14 to 44 dp per second.
        particleSpeed[index] = -(14f + random.nextFloat() * 30f) * density;
        particlePhase[index] = random.nextFloat() * 6.28f;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        long now = System.nanoTime();
        // Delta is capped at 0.05 s, so a long gap between frames advances the animation by at
        // most one twentieth of a second instead of jumping.
        float dt = lastFrameTime == 0 ? 0 : Math.min((now - lastFrameTime) / 1_000_000_000f, 0.05f);
        lastFrameTime = now;
        time += dt;
        int width = getWidth();
        int height = getHeight();

        // 天空。
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        // 如月的太阳,带柔和光晕。
        float sunCenterX = width * 0.82f;
        float sunCenterY = height * 0.20f;
        float sunRadius = Math.min(width, height) * 0.10f;
        // Outer glow reaches three sun radii and fades to transparent; the disc below uses a
        // gradient centred up and left by 0.3 radius to look shaded.
        glowPaint.setShader(new RadialGradient(sunCenterX, sunCenterY, sunRadius * 3f,
            new int[] {0x55CFE3FF, 0}, null, Shader.TileMode.CLAMP));
        canvas.drawCircle(sunCenterX, sunCenterY, sunRadius * 3f, glowPaint);
        glowPaint.setShader(new RadialGradient(sunCenterX - sunRadius * 0.3f,
            sunCenterY - sunRadius * 0.3f, sunRadius * 1.2f, 0xFFF4F8FF, 0xFFB7C6DE,
            Shader.TileMode.CLAMP));
        canvas.drawCircle(sunCenterX, sunCenterY, sunRadius, glowPaint);
        // 云飞过(从左往右),循环。
        for (int i = 0; i < cloudX.length; i++) {
            cloudX[i] += cloudSpeed[i] * dt;
            // Wraps once the cloud's left edge passes the right side, placing it one radius off
            // the left edge.
            if (cloudX[i] - cloudRadius[i] > width) cloudX[i] = -cloudRadius[i];
            cloudPaint.setShader(new RadialGradient(cloudX[i], cloudY[i], cloudRadius[i],
                new int[] {0x66324766, 0x00324766}, null, Shader.TileMode.CLAMP));
            canvas.save();
            // Squashes the circle to 35% height around its own centre; save and restore keep this
            // scale from affecting later layers.
            canvas.scale(1f, 0.35f, cloudX[i], cloudY[i]);
            canvas.drawCircle(cloudX[i], cloudY[i], cloudRadius[i], cloudPaint);
            canvas.restore();
        }

        // 呼吸式的蓝色光晕,大小和亮度随时间起伏。
        float pulse = (float) Math.sin(time * 1.4) * 0.5f + 0.5f;
        // pulse runs from 0 to 1 with a period of about 4.5 s, so the radius spans 42% to 47% of
        // the larger dimension and alpha spans 60 to 105.
        float pulseRadius = (pulse * 0.05f + 0.42f) * Math.max(width, height);
        haloPaint.setShader(new RadialGradient(width * haloXFactor, height * haloYFactor, pulseRadius,
            new int[] {((int) (pulse * 45f + 60f) << 24) | 0x3A8DFF, 0}, null, Shader.TileMode.CLAMP));
        canvas.drawCircle(haloXFactor * width, haloYFactor * height, pulseRadius, haloPaint);

        // 闪电:到时间后生成一条带分叉的新路径,下一次在 3.5~8.5 秒后。
        if (time >= nextBoltTime) {
            boltPath.reset();
            float x = width * (0.45f + random.nextFloat() * 0.5f);
            boltPath.moveTo(x, 0);
            // The main stroke starts at 45% to 95% of the width, descends 4% to 10% of the height
            // per step with up to 3.5% sideways jitter, and stops past 65% of the height.
            for (float y = 0; y < height * 0.65f; ) {
                x += (random.nextFloat() - 0.5f) * width * 0.07f;
                y += height * (0.04f + random.nextFloat() * 0.06f);
                boltPath.lineTo(x, y);
                if (random.nextFloat() < 0.25f) {
                    Path branch = new Path();
                    branch.moveTo(x, y);
                    float bx = x, by = y;
                    for (int s = 0; s < 3; s++) {
                        // Branches take three steps of 4% of the height each, drifting between
                        // 1.5% left and 3.5% right of the width per step, so they lean rightward.
                        bx += (random.nextFloat() - 0.30f) * width * 0.05f;
                        by += height * 0.04f;
                        branch.lineTo(bx, by);
                    }
                    boltPath.addPath(branch);
                    // Moves back to the fork point so the main stroke continues from there rather
                    // than from the branch tip.
                    boltPath.moveTo(x, y);
                }
            }
            boltTimer = 0;
            nextBoltTime = time + 3.5f + random.nextFloat() * 5f;
        }
        boltTimer += dt;
        if (boltTimer < 0.45f) {
            // 闪烁的闪电风格包络(接通 → 停顿 → 重击 → 消散),而非平滑的钟形。
            float flash = boltTimer < 0.08f ? 1f : boltTimer < 0.14f ? 0.3f
                : boltTimer < 0.20f ? 0.9f : Math.max(0, 1f - (boltTimer - 0.20f) / 0.25f);
            overlayPaint.setColor(((int) (60 * flash) << 24) | 0x9CC8FF);
            canvas.drawRect(0, 0, width, height, overlayPaint);
            float density = getResources().getDisplayMetrics().density;
            // A wide dim stroke is drawn first and a thin bright one over it, giving the bolt a
            // glowing core.
            boltPaint.setColor(((int) (120 * flash) << 24) | 0x5AB4FF);
            boltPaint.setStrokeWidth(7f * density);
            canvas.drawPath(boltPath, boltPaint);
            boltPaint.setColor(((int) (255 * flash) << 24) | 0xEAF6FF);
            boltPaint.setStrokeWidth(2.2f * density);
            canvas.drawPath(boltPath, boltPaint);
        }

        // 斜向下落的细线,落出底部后回到顶部。
        for (int i = 0; i < streakX.length; i++) {
            // Streaks fall 1.6 view heights per second while sliding left 8% of the width per
            // second.
            streakY[i] += height * 1.6f * dt;
            streakX[i] -= width * 0.08f * dt;
            if (streakY[i] > height) {
                streakY[i] = -streakLength[i];
                // Respawn x reaches 110% of the width to offset the leftward drift, so the right
                // edge keeps getting rain.
                streakX[i] = random.nextFloat() * width * 1.1f;
            }
            canvas.drawLine(streakX[i], streakY[i],
                streakX[i] - streakLength[i] * 0.2f, streakY[i] + streakLength[i], streakPaint);
        }

        // 远处低地轮廓。
        canvas.drawPath(hillPath, hillPaint);

        // 向上飘、左右摆动并闪烁的光点,越靠近顶部越淡。
        for (int i = 0; i < particleX.length; i++) {
            particlePhase[i] += dt;
            // Sideways sway is 18 px per second at most, not scaled by density.
            particleX[i] += (float) Math.sin(particlePhase[i] * 2.1) * 18f * dt;
            particleY[i] += particleSpeed[i] * dt;
            if (particleY[i] < -particleRadius[i] * 4f) resetParticle(i, false);
            // Alpha follows sin(fade·π): zero at the bottom and top, up to 210 at mid-height
            // before flicker, so motes fade in as they rise and out near the top.
            float fade = Math.max(0f, Math.min(1f, particleY[i] / Math.max(height, 1)));
            float flicker = (float) Math.sin(particlePhase[i] * 7f) * 0.5f + 0.5f;
            int alpha = (int) (Math.sin(fade * Math.PI) * 210 * flicker);
            particlePaint.setColor((alpha << 24) | 0x8FD3FF);
            canvas.drawCircle(particleX[i], particleY[i], particleRadius[i], particlePaint);
        }
        // Requests the next frame, keeping the animation running for as long as the view is drawn.
        postInvalidateOnAnimation();
    }
}
