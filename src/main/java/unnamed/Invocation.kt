/*
 * An expression that describes a call: the callee and its ordered argument list.
 */
package unnamed

interface Invocation : Expression {
    val callee: Callee
    val arguments: List<Argument>
}
