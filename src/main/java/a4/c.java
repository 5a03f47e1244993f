package a4;

import aboutpage.AboutItem;

/** An about-page item under the name AboutPageActivity fills. */
public class c extends AboutItem {
}
