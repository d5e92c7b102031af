package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx AppCompatActivity, which the registries here do not serve: a plain
 * Activity, as MainActivity calls nothing of it beyond Activity's members.
 */
public class AppCompatActivity extends Activity {
}
