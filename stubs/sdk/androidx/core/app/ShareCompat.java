/*
 * Unlike androidx's builder, this one has no getIntent or addStream, so its intent is reachable
 * only through startChooser.
 */
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for androidx ShareCompat, which the registries here do not serve: the IntentBuilder
 * builds an ACTION_SEND intent and starts a chooser for it.
 */
public final class ShareCompat {

    public static class IntentBuilder {

        private final Activity mActivity;
        private final Intent mIntent = new Intent(Intent.ACTION_SEND);
        private CharSequence mChooserTitle;

        private IntentBuilder(final Activity activity) {
            mActivity = activity;
        }

        public static IntentBuilder from(final Activity activity) {
            return new IntentBuilder(activity);
        }

        public IntentBuilder setChooserTitle(final CharSequence title) {
            mChooserTitle = title;
            return this;
        }

        public IntentBuilder setSubject(final String subject) {
            mIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        public IntentBuilder setType(final String type) {
            mIntent.setType(type);
            return this;
        }

        public IntentBuilder setText(final CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public IntentBuilder setStream(final Uri stream) {
            mIntent.putExtra(Intent.EXTRA_STREAM, stream);
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return this;
        }

        public void startChooser() {
            mActivity.startActivity(Intent.createChooser(mIntent, mChooserTitle));
        }
    }
}
