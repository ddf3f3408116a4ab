/*
 * Abstract class that combines ScopeNode's implementation with the ScopeContract interface and
 * adds no members.
 */
package unnamed

abstract class ScopeBase : ScopeNode(), ScopeContract
