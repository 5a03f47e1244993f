package licenses;

import com.mikepenz.aboutlibraries.ui.LibsSupportFragment;

/** AboutLibraries' list of the libraries and their licences, built from the LicenseData in the argument "data". */
public class OpenSourceLicensesFragment extends LibsSupportFragment {
}
