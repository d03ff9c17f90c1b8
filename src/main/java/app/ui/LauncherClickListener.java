package app.ui;

import android.content.DialogInterface;

import com.naruto.port.LauncherActivity;

public final class LauncherClickListener implements DialogInterface.OnClickListener {

    /** 0 = clear the GPU driver choice; 1 = open the document picker; anything else = set a boolean[] flag. */
    public final int kind;
    /**
     * Its type depends on `kind`: a LauncherActivity for 0 and 1, a boolean[] of at least one
     * element otherwise; a mismatch throws ClassCastException.
     */
    public final Object payload;

    public LauncherClickListener(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override public final void onClick(DialogInterface d, int which) {
        switch (kind) {
            case 0:
                ((LauncherActivity) payload).setGpuDriver("");
                break;
            case 1:
                // Any MIME type is offered.
                // The picked document comes back to onActivityResult with request code 3.
                ((LauncherActivity) payload).pickDocument(LauncherActivity.REQUEST_SAVE);
                break;
            default:
                ((boolean[]) payload)[0] = true;
                break;
        }
    }
}
