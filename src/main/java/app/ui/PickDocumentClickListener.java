package app.ui;

import android.view.View;

import com.naruto.port.LauncherActivity;

/** A button that opens the document picker; the result comes back with this request code. */
public final class PickDocumentClickListener implements View.OnClickListener {
    public final LauncherActivity activity;
    public final int requestCode;

    public PickDocumentClickListener(LauncherActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View view) {
        activity.positionOverlay(view, 0.5f, 16);
        activity.pickDocument(requestCode);
    }
}
