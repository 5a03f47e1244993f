package helpers;

import com.mikepenz.aboutlibraries.LibsBuilder;

/** What the licences screen lists and shows: AboutLibraries' settings (the R.string fields to read, licence and version shown). */
public class LicenseData extends LibsBuilder {
}
