// Stand-in for the platform's Terminal: a device, a row of cb_terminal, with the id of its product.
package com.ai.bss.terminal.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "cb_terminal")
public class Terminal {
    @Id
    private String resourceId;
    private Long specId;
}
