package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for androidx FileProvider, which the registries here do not serve. It exposes the app's
 * files and cache folders as content://authority/files/... and content://authority/cache/...;
 * any other file is refused.
 */
public class FileProvider {

    public static Uri getUriForFile(final Context context, final String authority, final File file) {

        try {
            String path = file.getCanonicalPath();
            String[][] roots = {
                    { "files", context.getFilesDir().getCanonicalPath() },
                    { "cache", context.getCacheDir().getCanonicalPath() } };

            for (String[] root : roots) {
                if (path.startsWith(root[1] + File.separator)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .path(root[0] + path.substring(root[1].length())).build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }

        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }
}
