package cylavik;

/** The about-page library's drawable resources under the name AboutPageActivity uses. */
final class R$drawable {
    static final int about_icon_email = mehdi.sakout.aboutpage.R.drawable.about_icon_email;
}
