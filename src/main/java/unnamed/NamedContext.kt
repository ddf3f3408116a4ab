/*
 * Descriptor carrying only a name, which JvmField exposes to Java as a plain field.
 */
package unnamed

class NamedContext(
    @JvmField val name: String
) : Descriptor.Base() {

}
