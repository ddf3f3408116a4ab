/*
 * Declares one suspending call that schedules a resume at a given time.
 */
package unnamed

interface ResumeScheduler {
	suspend fun scheduleResume(resumeTime: Long)
}
