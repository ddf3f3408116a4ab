// Stand-in for the Google Mobile Ads SDK's internal listenable future: a result computed later.
package unnamed

import java.util.concurrent.Future

interface AsyncResult : Future<Any?>
