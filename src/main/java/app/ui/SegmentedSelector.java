/*
 * Draws its labels as equal-width rounded segments across the view. A finger lifted at x picks
 * segment x * count / width, which is stored in selected and passed to the callback. setSelected
 * changes the segment from code without calling back. The same selected field decides which
 * segment onDraw paints as chosen.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/** A row of labelled segments, one of them selected; a tap selects the touched one and calls back. */
public final class SegmentedSelector extends View {
    public final String[] labels;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public int selected;
    public IntOptionCallback callback;

    public SegmentedSelector(Context context, String[] labels, int selected) {
        super(context);
        this.labels = labels;
        this.selected = selected;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    /** Selects a segment without calling back. */
    public void setSelected(int index) {
        selected = index;
        invalidate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only the lifted finger selects. Down and move events are still consumed by returning
        // true, so the up event arrives here. A zero width before layout is skipped.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // With 3 labels and a width of 300, x = 250 gives 2.5, which becomes segment 2. An x
            // past either edge is clamped to 0 or 2.
            int index = Math.max(0, Math.min(labels.length - 1, (int) (event.getX() * labels.length / getWidth())));
            setSelected(index);
            if (callback != null) callback.onValueChanged(index);
        }
        return true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // Each segment gets width / count. An inset of one dp on each side leaves a two-dp gap
        // between neighbours.
        float width = (float) getWidth() / labels.length;
        float round = 6f * density;
        for (int i = 0; i < labels.length; i++) {
            // The selected segment is light blue with dark text; the others are dark with light text.
            rect.set(i * width + density, density, (i + 1) * width - density, getHeight() - density);
            fillPaint.setColor(i == selected ? 0xFF5AB4FF : 0xCC12203A);
            canvas.drawRoundRect(rect, round, round, fillPaint);
            textPaint.setColor(i == selected ? 0xFF040A18 : 0xFFCFE3FF);
            // Moving the baseline by half of descent plus ascent centres the text vertically in
            // the segment.
            canvas.drawText(labels[i], rect.centerX(), rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
