package tasks.job;

import java.util.Properties;

/**
 * The work of a DIFJob. getProcessState() gives 4 once the process has finished or was stopped.
 */
public interface DIFJobProcess {

	byte getProcessState();

	long getTotalItens();

	void setDifProcessListener(DifProcessListener listener);

	void setProperties(Properties properties);

	void setTotalItens(long totalItens);

	void startProcess();

	void stopProcess();
}
