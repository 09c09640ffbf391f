/*
 * Returns the absolute path of a raw folder under the app's external Android/data files area,
 * creating the missing directories first.
 */
package evvavik.misc;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class SaveFile {
    Context context;

    public SaveFile(Context ctx) {
        this.context = ctx;
    }

    public String toRaw() {
        String packageName = this.context.getPackageName();
        File externalPath = Environment.getExternalStorageDirectory();
        File Path = new File(externalPath.getAbsolutePath() + "/Android/data/" + packageName + "/files/raw/");
        if (Path.exists() && Path.isDirectory())
        {

        } else {
            if (Path.exists())
                Log.v("File Manager", "not exists");
            if (!Path.mkdirs())
                Log.v("File Manager", "Could not create");
        }
        // The path is returned even when mkdirs fails, so the result does not show whether the
        // folder exists.
        return Path.getAbsolutePath();
    }
}
