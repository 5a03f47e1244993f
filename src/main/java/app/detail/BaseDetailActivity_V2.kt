package app.detail

/** The entry screen's base activity, under the name the PDF menu action casts its host to. */
typealias BaseDetailActivity_V2 = DetailPdfActivity
