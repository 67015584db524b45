/*
 * Every 10 seconds, counted from the end of the previous run, this reconciles each Spring bean of
 * type ScheduleClass with the Quartz scheduler. It registers a job and a forever-repeating trigger
 * for an open bean that is not yet registered, and removes both for a closed bean that is
 * registered. The static hasExecClass list of bean names is the only state kept between runs. Job
 * and trigger names are built from the bean name by the four helpers, so registration and removal
 * must keep using the same helpers to address the same Quartz entries.
 */
package pams.function.common.init;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import pams.function.common.util.SpringUtils;

@Service
public class AllInitSchedule {

    private static final Logger logger = LoggerFactory.getLogger(AllInitSchedule.class);
    /**
     * Bean names whose job is currently scheduled; a name is added or removed only after the
     * Quartz calls succeed, so a failed attempt is retried on the next run.
     */
    private static final List<String> hasExecClass = new ArrayList<>();

    @Autowired
    private Scheduler scheduler;

    /**
     * 总调度
     */
    @Scheduled(fixedDelay = 10000)
    public void exec() {
        final Map<String, ScheduleClass> scheduleObject = SpringUtils.getBeansByClass(ScheduleClass.class);
        final Set<String> keys = scheduleObject.keySet();
        if (keys != null) {
            for (String key : keys) {
                final ScheduleClass scheduleClass = scheduleObject.get(key);
                // isOpen is read on every run, so switching it at runtime starts or stops the job
                // within about one delay period.
                if (scheduleClass.isOpen()) {
                    if (!hasExecClass.contains(key)) {
                        try {
                            // The job is registered by the bean's class, not the bean instance, so
                            // Quartz's job factory decides which instance runs; for bean "fooTask"
                            // the job is "fooTask_JobName" in group "fooTask_JobGroupName".
                            final JobDetail jobDetail = JobBuilder.newJob(scheduleClass.getClass()).withIdentity(getJobName(key),getJobGroupName(key)).build();
                            final TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder.newTrigger();
                            triggerBuilder.withIdentity(getTriggerName(key),getTriggerGroupName(key));
                            // scheduleCycle is auto-unboxed here, so a null cycle throws
                            // NullPointerException, which the SchedulerException catch below does
                            // not handle.
                            triggerBuilder.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(scheduleClass.scheduleCycle()));
                            triggerBuilder.startNow();
                            final Trigger trigger = triggerBuilder.build();
                            scheduler.scheduleJob(jobDetail,trigger);
                            // Starting an already started Quartz scheduler has no effect, so
                            // repeating this for each new job leaves running jobs unchanged.
                            scheduler.start();
                            hasExecClass.add(key);
                            logger.info("开启一个新任务:" + key);
                        } catch (SchedulerException e) {
                            logger.error("获取调度器失败:",e);
                        }
                    }
                } else {
                    if (hasExecClass.contains(key)) {
                        try {
                            final TriggerKey triggerKey = TriggerKey.triggerKey(getTriggerName(key), getTriggerGroupName(key));
                            // Pausing first stops further firings before the trigger and then the
                            // job are removed.
                            scheduler.pauseTrigger(triggerKey);
                            scheduler.unscheduleJob(triggerKey);
                            scheduler.deleteJob(JobKey.jobKey(getJobName(key),getJobGroupName(key)));
                            // If any of the three calls throws, the name stays in the list and
                            // removal is attempted again on the next run.
                            hasExecClass.remove(key);
                        } catch (SchedulerException e) {
                            logger.error("获取调度器失败:",e);
                        }
                    }
                }
            }
        }
    }

    /**
     * These four helpers append a fixed suffix to the bean name, e.g. "fooTask" gives
     * "fooTask_TriggerName"; each bean name therefore gets its own trigger and job groups.
     */
    private String getTriggerName(String key) {
        return key + "_" + "TriggerName";
    }

    private String getTriggerGroupName(String key) {
        return key + "_" + "TriggerGroupName";
    }

    private String getJobName(String key) {
        return key + "_" + "JobName";
    }

    private String getJobGroupName(String key) {
        return key + "_" + "JobGroupName";
    }
}
