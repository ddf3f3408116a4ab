/*
 * A single-method contract for releasing what an implementer holds.
 */
package unnamed

interface Disposable {

    fun dispose()

}
