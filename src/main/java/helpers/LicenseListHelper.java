package helpers;

import com.mikepenz.aboutlibraries.Libs;

import java.lang.reflect.Field;

/** Reads AboutLibraries' definitions from string fields: the names of the define_* ones. */
public final class LicenseListHelper {
    public static String[] getFieldNames(Field[] fields) {
        return Libs.toStringArray(fields);
    }
}
