package pl.com.salsoft.sqlitestudioremote;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for SQLiteStudio's remote-access service (debug builds only; the library is not
 * served): it serves no database, it only notes that it was asked to start.
 */
public class SQLiteStudioService {
    private static final SQLiteStudioService INSTANCE = new SQLiteStudioService();

    public static SQLiteStudioService instance() {
        return INSTANCE;
    }

    public void start(Context context) {
        Log.i("SQLiteStudioService", "remote database access is not available in this build");
    }
}
