package unnamed

/**
 * The header part of a [Processor.Input].
 */
interface Header

/**
 * The body part of a [Processor.Input].
 */
interface Payload

/**
 * What [Processor.process] gives back for one input.
 */
interface ProcessResult
