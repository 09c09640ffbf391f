package evvavik.ou21010518;

import android.app.Application;

/** The application: holds the NFC tag being read and what its system info answer told. */
public class DataDevice extends Application {
}
