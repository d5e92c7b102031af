package jp.co.welrenix.template.templateandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest for android.intent.action.LOCALE_CHANGED, and hands the change on to
 * LocaleObservable.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        LocaleObservable.getInstance().localeChanged();
    }
}
