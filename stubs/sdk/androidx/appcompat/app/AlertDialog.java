/*
 * Unlike androidx's AlertDialog, which is a Dialog subclass, this stub extends only Object, so
 * only the four methods shown reach the wrapped platform dialog.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for androidx AlertDialog, which the registries here do not serve. It hands each call
 * on to the platform's android.app.AlertDialog.
 */
public class AlertDialog {

    private final android.app.AlertDialog mDialog;

    AlertDialog(final android.app.AlertDialog dialog) {
        mDialog = dialog;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show() {
        mDialog.show();
    }

    public void hide() {
        mDialog.hide();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public static class Builder {

        private final android.app.AlertDialog.Builder mBuilder;

        public Builder(final Context context) {
            mBuilder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setMessage(final CharSequence message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setNeutralButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
            mBuilder.setNeutralButton(text, listener);
            return this;
        }

        public Builder setCancelable(final boolean cancelable) {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(mBuilder.create());
        }
    }
}
