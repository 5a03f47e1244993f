package utils

/** The search and click helpers of app.dictionary.search, under the names the main list uses. */
typealias SearchViewConnector = app.dictionary.search.SearchState
typealias QueryTextListenerChangedAdapter = app.dictionary.search.SearchQueryListener
typealias DebounceHandler<T> = app.dictionary.search.LaunchIfIdle<T>
typealias CoroutineClickHandler<T> = app.dictionary.search.Debouncer<T>
