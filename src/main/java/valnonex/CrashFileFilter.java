package valnonex;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

public final class CrashFileFilter implements FilenameFilter {
    public final int type;

    public CrashFileFilter(int type) {
        this.type = type;
    }

    @Override
    public final boolean accept(File file, String filename) {
        // Only type 0 uses CrashlyticsReportPersistence.b; every other value, negatives included,
        // uses d.
        switch (type) {
            case 0:
                return CrashlyticsReportPersistence.b(file, filename);
            default:
                return CrashlyticsReportPersistence.d(file, filename);
        }
    }
}
