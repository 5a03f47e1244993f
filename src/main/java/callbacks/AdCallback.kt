package callbacks

/** Marks a class that reports on an ad. */
interface AdCallback
