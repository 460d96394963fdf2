package tasks.job;

import java.util.Properties;

/**
 * The work of a DIFJob. getProcessState() gives FINISHED once the process has finished or was stopped.
 */
public interface DIFJobProcess {

	byte FINISHED = 4;

	byte getProcessState();

	long getTotalItens();

	void setDifProcessListener(DifProcessListener listener);

	void setProperties(Properties properties);

	void setTotalItens(long totalItens);

	void startProcess();

	void stopProcess();
}
