package jp.co.welrenix.template.templateandroid;

import java.util.Observable;

/**
 * Tells its observers that the device's locale has changed. LocaleChangeReceiver notifies it.
 */
public class LocaleObservable extends Observable {

    private static final LocaleObservable sInstance = new LocaleObservable();

    public static LocaleObservable getInstance() {
        return sInstance;
    }

    public void localeChanged() {
        setChanged();
        notifyObservers();
    }
}
