package unnamed

/**
 * What a [Renderer] renders a value against.
 */
interface RenderContext
