package unnamed

/**
 * A node of a scope tree; [ScopeBase] builds on it.
 */
abstract class ScopeNode

/**
 * What a scope promises its users; [ScopeBase] takes it on with [ScopeNode].
 */
interface ScopeContract
