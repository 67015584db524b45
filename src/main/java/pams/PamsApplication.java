/*
 * Starts the Spring Boot application from this package, with auto-configuration, component
 * scanning and Spring's scheduled-task support turned on.
 */
package pams;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class PamsApplication {

    public static void main(String[] args) {
        SpringApplication.run(PamsApplication.class, args);
    }
}
