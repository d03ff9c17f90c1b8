package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** An on/off switch; its label is followed by ON or OFF. A tap flips it and calls back. */
public final class OptionLabel extends View {
    public final String label;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public boolean checked;
    public ToggleCallback callback;

    public OptionLabel(Context context, String label, boolean checked) {
        super(context);
        this.label = label;
        this.checked = checked;
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    /** Sets the state without calling back. */
    public void setChecked(boolean value) {
        checked = value;
        invalidate();
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        setChecked(!checked);
        if (callback != null) callback.onToggled(checked);
        return true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float height = getHeight();
        float trackWidth = 40f * density;
        // Track on the right: green with the knob right when on, grey with the knob left when off.
        rect.set(getWidth() - trackWidth - density, height / 2f - 10f * density, getWidth() - density, height / 2f + 10f * density);
        fillPaint.setColor(checked ? 0xFF2EAD5B : 0xFF4A5568);
        canvas.drawRoundRect(rect, 10f * density, 10f * density, fillPaint);
        fillPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(checked ? rect.right - 10f * density : rect.left + 10f * density, rect.centerY(), 8f * density, fillPaint);
        textPaint.setColor(checked ? 0xFFFFFFFF : 0xFFB0BCCF);
        canvas.drawText(label + (checked ? "ON" : "OFF"), 0, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
