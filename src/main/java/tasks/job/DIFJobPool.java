package tasks.job;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes background jobs and keeps them by id. Expired jobs are dropped when a new job is made.
 * Lock order is job, then pool: a finishing job holds its own lock when it calls jobHasFinished,
 * so no job's lock is taken while the pool's is held.
 */
public final class DIFJobPool {

	private static final DIFJobPool INSTANCE = new DIFJobPool();

	private final Map<String, DIFJob> jobs = new ConcurrentHashMap<String, DIFJob>();

	private DIFJobPool() {
	}

	public static DIFJobPool getInstance() {
		return INSTANCE;
	}

	/**
	 * Makes and starts a job and returns its new id. The pool's lock is held until the job is
	 * kept, so a job that finishes at once waits in getJob and is found.
	 */
	public String createJob(DIFJobMandatoryProperties props) {
		jobs.values().removeIf(DIFJob::hasExpired);
		String jobId = UUID.randomUUID().toString();
		synchronized (this) {
			jobs.put(jobId, new DIFJob(props, jobId));
		}
		return jobId;
	}

	/**
	 * The job kept under the id, or null.
	 */
	public synchronized DIFJob getJob(String jobId) {
		return jobs.get(jobId);
	}

	public void jobHasFinished(String jobId) throws DIFJobNotFoundException,
			DIFJobIllegalStateException {
		DIFJob job = getJob(jobId);
		if (job == null) {
			throw new DIFJobNotFoundException("No job with id " + jobId);
		}
		if (!job.hasJobFinished()) {
			throw new DIFJobIllegalStateException("Job " + jobId + " has not finished");
		}
	}
}
