/*
 * Suspending processor that reads an input's header and payload and returns a ProcessResult.
 */
package unnamed

interface Processor {

    suspend fun process(input: Input): ProcessResult

    interface Input {

        fun header(): Header

        fun payload(): Payload
    }
}
