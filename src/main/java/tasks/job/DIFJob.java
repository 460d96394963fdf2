/*
 * Wraps a DIFJobProcess as a job that listens to it. The constructor checks the three mandatory
 * properties and copies the optional ones. It then gives the process its properties and, for
 * thread processes, its delay settings, and starts it with this object registered as its
 * DifProcessListener. The process calls back processedItem(), logProcessError() and
 * processFinished(), which count items, collect error messages, record the stop time and tell the
 * DIFJobPool that the job ended. hasExpired() combines that stop time with the time to live, and
 * the callbacks share the object's lock with the readers of the counter and the error list.
 */
package tasks.job;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public final class DIFJob implements DifProcessListener{
    
    private String desc = null;
    private ArrayList<DIFJobErrorMessage> errorMsgs = null;
    private int execBeforeSleep = -1;
    private DIFJobMandatoryServiceParams failServ = null;
    private String jobId = null;
    private int processedItens = -1;
    private DIFJobProcess processJob = null;
    private long sleepTime = -1;
    /**
     * Holds -1 until processFinished() records the stop time in milliseconds.
     */
    private long stoppedAt = -1;
    private DIFJobMandatoryServiceParams successServ = null;
    /**
     * Milliseconds a finished job lasts before hasExpired() reports true; a negative value expires
     * it as soon as it finishes.
     */
    private long timeToLiveAfterDeath = -1;
    private String title = null;
    
    
    public DIFJob(DIFJobMandatoryProperties props, String _jobId){
    	//Set mandatory properties
    	this.setJobId( _jobId );
    	
    	// Each mandatory property is checked right after it is set, so a missing one throws
    	// NullPointerException before the process is configured or started.
    	this.setFailServ(props.getFailServ());
        if( this.getFailServ() == null ){
            throw new NullPointerException("Mandatory property was null : FAIL SERVICE");
        }
        
        this.setProcessJob(props.getProcessJob());
        if( this.getProcessJob() == null ){
            throw new NullPointerException("Mandatory property was null : PROCESS JOB");
        }
        
        this.setSuccessServ(props.getSuccessServ());
        if( this.getSuccessServ() == null ){
            throw new NullPointerException("Mandatory property was null : SUCCESS SERVICE");
        }
        
        
    	//Set not Mandatory properties
        this.setDesc(props.getDesc());
        this.setExecBeforeSleep(props.getExecBeforeSleep());
        this.setSleepTime(props.getSleepTime());
        this.setTitle(props.getTitle());
        // Writes through to the process, so processJob must already be set and checked above.
        this.setTotalItem(props.getTotalItem());
        this.timeToLiveAfterDeath = props.getTimeToLive();
        // The counter starts at 0 here; its -1 default is only overwritten during construction.
        this.setProcessItemNum( 0 );
        
        //Set class objects
        this.errorMsgs = new ArrayList<DIFJobErrorMessage>();
        
        // Only DIFJobProcessThread processes receive the sleep time and the executions before
        // sleep; other process types never see them.
        if( this.getProcessJob() instanceof DIFJobProcessThread ){
            ((DIFJobProcessThread) this.getProcessJob()).setDelayTime( this.sleepTime, this.execBeforeSleep );
        }
        
        this.getProcessJob().setProperties( props.getProcessProperties() );
        
        // Starting comes last, so callbacks like processedItem() and logProcessError() find the
        // counter and errorMsgs already initialised.
        this.startProcess();
    }
    
    
    public void destroy(){
        //Stop any running process
        this.getProcessJob().stopProcess();
    }
    
    
    public String getDesc() {
        return desc;
    }
    
    
    /**
     * Returns a copy of the errors logged so far.
     */
    public synchronized List<DIFJobErrorMessage> getErrorMessages(){
        // The copy is taken under the same lock as logProcessError(), so it never sees a list
        // being modified.
        return new ArrayList<DIFJobErrorMessage>(this.errorMsgs);
    }
    
    
    protected int getExecBeforeSleep() {
        return execBeforeSleep;
    }
    
    
    public DIFJobMandatoryServiceParams getFailServ() {
        return failServ;
    }
    
    
    public String getJobId(){
        return this.jobId;
    }
    
    
    public int getProcessItemNum() {
        return processedItens;
    }
    
    
    private DIFJobProcess getProcessJob() {
        return processJob;
    }
    
    
    public byte getProcessStatus(){
        // A null process counts as FINISHED, matching hasJobFinished().
        if ( processJob == null) return DIFJobProcess.FINISHED;
        return this.processJob.getProcessState();
    }
    
    protected long getSleepTime() {
        return sleepTime;
    }
    
    
    public DIFJobMandatoryServiceParams getSuccessServ() {
        return successServ;
    }
    
    
    public String getTitle() {
        return title;
    }
    
    
    public long getTotalItem(){
        return this.getProcessJob().getTotalItens();
    }
    
    
    /**
     * An unfinished job never expires. A negative time to live expires as soon as the job
     * finishes. Otherwise it expires timeToLiveAfterDeath milliseconds after stoppedAt.
     */
    public boolean hasExpired(){
        if( !this.hasJobFinished() ){
            return false;
        } else {
            if(timeToLiveAfterDeath < 0){
                return true;
            } else {
                // Example: with stoppedAt 10000 and a time to live of 5000, the job expires once
                // the clock passes 15000 ms; at exactly 15000 it has not expired, because before()
                // is strict.
                Timestamp date = new Timestamp( this.stoppedAt + this.timeToLiveAfterDeath );
                
                if( date.before( new Timestamp( System.currentTimeMillis() ) ) ){
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
    
    
    public synchronized boolean hasJobFinished(){
        if( this.getProcessJob() == null || this.getProcessJob().getProcessState() == DIFJobProcess.FINISHED ){
            return true;
        } else {
            return false;
        }
    }
    
    
    @Override
    public synchronized void logProcessError( DIFJobErrorMessage _erroMsg ){
        this.errorMsgs.add(_erroMsg);
    }
    
    
    @Override
    public synchronized void processedItem(){
        // The read-then-write increment is synchronized so that concurrent callbacks do not lose
        // counts.
        this.setProcessItemNum(this.getProcessItemNum() + 1);
    }
    
    
    @Override
    public synchronized void processFinished(){
        //Stop the process
        try{
            // Anything thrown while stopping is ignored, so the stop time and the pool
            // notification still happen.
            this.getProcessJob().stopProcess();
        } catch(Throwable t){
        }
        this.stoppedAt = System.currentTimeMillis();
        
        //Set process as ended
        try {
            // Pool lookup or state failures are printed, not rethrown, so this callback never
            // fails back into the process.
            DIFJobPool.getInstance().jobHasFinished( this.getJobId() );
        } catch (DIFJobNotFoundException e) {
            e.printStackTrace();
        } catch (DIFJobIllegalStateException e) {
            e.printStackTrace();
        }
    }
    
    
    private void setDesc(String desc) {
        this.desc = desc;
    }
    
    
    private void setExecBeforeSleep(int execBeforeSleep) {
        this.execBeforeSleep = execBeforeSleep;
    }
    
    
    private void setFailServ(DIFJobMandatoryServiceParams failServ) {
        this.failServ = failServ;
    }
    
    
    public void setJobId( String jobId ){
        this.jobId = jobId;
    }
    
    
    protected void setProcessItemNum(int processItem) {
        this.processedItens = processItem;
    }
    
    
    private void setProcessJob(DIFJobProcess processJob) {
        this.processJob = processJob;
    }
    
    
    private void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }
    
    
    private void setSuccessServ(DIFJobMandatoryServiceParams successServ) {
        this.successServ = successServ;
    }
    
    
    private void setTitle(String title) {
        this.title = title;
    }
    
    
    protected void setTotalItem(long totalItem) {
        this.getProcessJob().setTotalItens(totalItem);
    }
    
    
    private void startProcess(){
        //Set the listener for process
        this.getProcessJob().setDifProcessListener( this );
        // The listener is registered before the process starts, so no early callback is lost.
        this.getProcessJob().startProcess();
    }
    
}
