/*
 * Runs jobs through the shared DIFJobPool: start queues a three-item Items job with a given time
 * to live, and finished polls it every 100 ms for up to about 10 s. The tests cover status, item
 * count, the logged error, expiry, and the pool refusing unknown or running jobs.
 */
package tasks.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/**
 * Runs jobs through DIFJobPool as a library user does.
 */
public class DIFJobTest {

	private static final DIFJobPool POOL = DIFJobPool.getInstance();

	/** Three items that wait for the latch; item 1 throws. */
	private static class Items extends DIFJobProcessThread {
		/**
		 * Items block on this latch: a count of 0 lets them run at once, and a count of 1 keeps
		 * the job running until countDown.
		 */
		private final CountDownLatch go;

		Items(CountDownLatch go) {
			this.go = go;
		}

		@Override
		protected void processItem(long index) throws Exception {
			go.await();
			if (index == 1) {
				throw new IllegalStateException("item 1");
			}
		}
	}

	private static String start(long timeToLive, CountDownLatch go) {
		DIFJobMandatoryServiceParams serv = new DIFJobMandatoryServiceParams((short) 1,
				(short) 1, (short) 1, "grupos", (short) 1);
		return POOL.createJob(new DIFJobMandatoryProperties(new Items(go), 3, null, serv, serv,
				"title", "desc", timeToLive, 1, 2));
	}

	private static DIFJob finished(String jobId) throws InterruptedException {
		DIFJob job = POOL.getJob(jobId);
		for (int i = 0; i < 100 && !job.hasJobFinished(); i++) {
			Thread.sleep(100);
		}
		assertTrue(job.hasJobFinished());
		return job;
	}

	@Test
	public void runsEveryItemLogsErrorsAndExpires() throws Exception {
		// With a time to live of -1 the job is expired once jobHasFinished is called; 86400000 ms
		// keeps it unexpired, and 1000 ms has expired after the 1100 ms sleep.
		String jobId = start(-1, new CountDownLatch(0));
		DIFJob job = finished(jobId);
		assertEquals(4, job.getProcessStatus());
		assertEquals(3, job.getProcessItemNum());
		// Item 1 throwing does not stop the job: all three items count as processed, and the one
		// logged error is for item 1.
		assertEquals(1, job.getErrorMessages().size());
		assertEquals(1, job.getErrorMessages().get(0).getItem());
		assertEquals("item 1", job.getErrorMessages().get(0).getError().getMessage());
		POOL.jobHasFinished(jobId);
		assertTrue(job.hasExpired());

		assertFalse(finished(start(86400000L, new CountDownLatch(0))).hasExpired());
		DIFJob shortLived = finished(start(1000L, new CountDownLatch(0)));
		assertFalse(shortLived.hasExpired());
		Thread.sleep(1100);
		assertTrue(shortLived.hasExpired());
	}

	@Test
	public void poolRefusesUnknownAndRunningJobs() throws Exception {
		assertThrows(DIFJobNotFoundException.class, () -> POOL.jobHasFinished("no-such-job"));

		CountDownLatch go = new CountDownLatch(1);
		String jobId = start(-1, go);
		assertFalse(POOL.getJob(jobId).hasJobFinished());
		assertThrows(DIFJobIllegalStateException.class, () -> POOL.jobHasFinished(jobId));
		POOL.getJob(jobId).destroy();
		assertEquals(4, POOL.getJob(jobId).getProcessStatus());
		// Released last so the item thread blocked on the latch can end.
		go.countDown();
	}
}
