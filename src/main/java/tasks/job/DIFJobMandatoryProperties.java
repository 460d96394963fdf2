package tasks.job;

import java.util.Properties;

/**
 * The settings a DIFJob is built from. The process, the success service and the fail service are
 * mandatory. timeToLive is how long a finished job is kept, as DIFJob.hasExpired reads it (negative:
 * expired as soon as it finishes); sleepTime and execBeforeSleep go to DIFJobProcessThread.setDelayTime.
 */
public class DIFJobMandatoryProperties {

	private final String desc;
	private final int execBeforeSleep;
	private final DIFJobMandatoryServiceParams failServ;
	private final Properties processProperties;
	private final DIFJobProcess processJob;
	private final long sleepTime;
	private final DIFJobMandatoryServiceParams successServ;
	private final long timeToLive;
	private final String title;
	private final long totalItem;

	public DIFJobMandatoryProperties(DIFJobProcess processJob, long totalItem,
			Properties processProperties, DIFJobMandatoryServiceParams successServ,
			DIFJobMandatoryServiceParams failServ, String title, String desc, long timeToLive,
			long sleepTime, int execBeforeSleep) {
		this.processJob = processJob;
		this.totalItem = totalItem;
		this.processProperties = processProperties;
		this.successServ = successServ;
		this.failServ = failServ;
		this.title = title;
		this.desc = desc;
		this.timeToLive = timeToLive;
		this.sleepTime = sleepTime;
		this.execBeforeSleep = execBeforeSleep;
	}

	public String getDesc() {
		return desc;
	}

	public int getExecBeforeSleep() {
		return execBeforeSleep;
	}

	public DIFJobMandatoryServiceParams getFailServ() {
		return failServ;
	}

	public Properties getProcessProperties() {
		return processProperties;
	}

	public DIFJobProcess getProcessJob() {
		return processJob;
	}

	public long getSleepTime() {
		return sleepTime;
	}

	public DIFJobMandatoryServiceParams getSuccessServ() {
		return successServ;
	}

	public long getTimeToLive() {
		return timeToLive;
	}

	public String getTitle() {
		return title;
	}

	public long getTotalItem() {
		return totalItem;
	}
}
