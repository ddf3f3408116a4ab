package unnamed

/**
 * Any expression; an [Invocation] is one.
 */
interface Expression

/**
 * What an [Invocation] calls.
 */
interface Callee

/**
 * One argument passed in an [Invocation].
 */
interface Argument
