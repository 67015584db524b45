/*
 * Checks end to end that an open schedule bean gets a Quartz job that fires repeatedly, and that
 * closing it removes the job and stops all further runs.
 */
package pams.function.common.init;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class AllInitScheduleTest {

    @Autowired
    private Scheduler scheduler;

    @Autowired
    private CountingSchedule countingSchedule;

    @Test
    void startsTheJobWhileOpenAndRemovesItOnceClosed() throws Exception {
        // The key the test expects for the countingSchedule bean.
        JobKey jobKey = JobKey.jobKey("countingSchedule_JobName", "countingSchedule_JobGroupName");
        // More than one run shows the job repeats on its one-second cycle rather than firing once.
        await().atMost(Duration.ofSeconds(15))
                .until(() -> scheduler.checkExists(jobKey) && CountingSchedule.RUNS.get() > 1);

        countingSchedule.open = false;
        await().atMost(Duration.ofSeconds(15)).until(() -> !scheduler.checkExists(jobKey));
        // Lets any run already in progress finish before the count is taken.
        Thread.sleep(1500);
        int runs = CountingSchedule.RUNS.get();
        // A one-second cycle would fire at least twice in 2.5 seconds, so an unchanged count
        // proves the job is gone.
        Thread.sleep(2500);
        assertThat(CountingSchedule.RUNS.get()).isEqualTo(runs);
    }
}
