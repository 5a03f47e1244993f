package cylavik;

/** The about-page library's id resources under the name AboutPageActivity uses. */
final class R$id {
    static final int description = mehdi.sakout.aboutpage.R.id.description;
    static final int image = mehdi.sakout.aboutpage.R.id.image;
}
