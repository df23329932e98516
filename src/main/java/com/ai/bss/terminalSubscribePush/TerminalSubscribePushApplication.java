/*
 * Starts the Spring Boot application, with component scanning, JPA entity scanning and JPA
 * repository discovery all rooted at com.ai.bss rather than at this class's own package, so beans
 * in sibling packages are picked up.
 */
package com.ai.bss.terminalSubscribePush;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@SpringBootApplication(scanBasePackages = "com.ai.bss")
@EntityScan("com.ai.bss")
@EnableJpaRepositories("com.ai.bss")
public class TerminalSubscribePushApplication {

    public static void main(String[] args) {
        SpringApplication.run(TerminalSubscribePushApplication.class, args);
    }
}
