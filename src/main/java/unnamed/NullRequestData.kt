/*
 * Stateless singleton marker whose string form is a fixed constant name.
 */
package unnamed

internal object NullRequestData {
    override fun toString() = "coil.request.NullRequestData"
}
