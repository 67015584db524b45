package pams.function.common.init;

import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.JobExecutionContext;
import org.springframework.stereotype.Component;

/**
 * Test job: Quartz runs a new instance of this class each cycle, so the runs are counted in a
 * static field; AllInitSchedule reads isOpen() on the Spring bean.
 */
@Component
public class CountingSchedule extends ScheduleClass {

    static final AtomicInteger RUNS = new AtomicInteger();

    volatile boolean open = true;

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public Integer scheduleCycle() {
        return 1;
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        RUNS.incrementAndGet();
    }
}
