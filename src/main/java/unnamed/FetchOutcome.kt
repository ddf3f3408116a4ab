package unnamed

/**
 * The result of fetching an image's data; [DrawableResult] is the one that is already a drawable.
 */
abstract class FetchOutcome
