/*
 * Coil image request listener type that adds no members beyond ImageRequest.Listener.
 */
package unnamed

import coil.request.ImageRequest

interface ImageListener : ImageRequest.Listener
