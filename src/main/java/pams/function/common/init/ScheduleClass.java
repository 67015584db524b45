package pams.function.common.init;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * AllInitSchedule reads isOpen() on each Spring bean of this type every 10 seconds to start or
 * stop its job.
 */
public abstract class ScheduleClass implements Job {

    /**
     * 是否启动调度器
     * @return 布尔值
     */
    public abstract boolean isOpen();

    /**
     * 调度执行周期，单位：秒
     * @return 秒
     */
    public abstract Integer scheduleCycle();

    /** ----- quartz ----- **/

    /**
     * 调度执行器
     * @param jobExecutionContext 无
     */
    public abstract void execute(JobExecutionContext jobExecutionContext);
}
