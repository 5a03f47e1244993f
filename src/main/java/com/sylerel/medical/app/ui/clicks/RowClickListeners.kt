package com.sylerel.medical.app.ui.clicks

/** Row title click (opens the entry) and row star click (toggles the favourite). */
typealias TitleClickListener = app.detail.ItemClickListener
typealias IconClickListener = app.detail.ClickDispatcher
