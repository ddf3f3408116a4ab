/*
 * Turns a value into a string with the help of a render context. A null result is allowed.
 */
package unnamed

interface Renderer<T> {
    fun render(value: T, context: RenderContext): String?
}
