package cylavik;

/** The about-page library's string resources under the name AboutPageActivity uses. */
final class R$string {
    static final int about_contact_us = mehdi.sakout.aboutpage.R.string.about_contact_us;
}
