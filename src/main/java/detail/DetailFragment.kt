package detail

/** The entry fragment, under the name the main list imports it by. */
typealias DetailFragment = app.detail.DetailFragment
