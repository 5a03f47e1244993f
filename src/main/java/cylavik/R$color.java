package cylavik;

/** The about-page library's color resources under the name AboutPageActivity uses. */
final class R$color {
    static final int about_item_icon_color = mehdi.sakout.aboutpage.R.color.about_item_icon_color;
}
