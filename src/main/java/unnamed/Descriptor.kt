package unnamed

/**
 * Describes something; [Base] is what concrete descriptors such as [NamedContext] extend.
 */
interface Descriptor {
    abstract class Base : Descriptor
}
