// Stand-in for the platform's APISubscriber: one subscription, a row of cb_api_subscriber.
package com.ai.bss.terminal.event.model;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import org.hibernate.annotations.CreationTimestamp;

@Data
@Entity
@Table(name = "cb_api_subscriber")
public class APISubscriber {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "API_SUBSCRIBER_ID")
    private Long subscriberId;
    @Column(name = "TARGET_VALUE")
    private String targetValue;
    @Column(name = "API_SUBSCRIBER_TARGET")
    private String subscribeTarget;
    @Column(name = "SUBSCRIBER_NAME")
    private String subscriberName;
    @Column(name = "URL")
    private String url;
    @Column(name = "SERVICE_NAME")
    private String serviceName;
    @Column(name = "API_NAME")
    private String apiName;
    @Column(name = "API_SUBSCRIBER_TYPE")
    private String type;
    @Column(name = "SERVER_STATUS")
    private String serverStatus;
    @Column(name = "SUBSCRIBER_DATA_TYPE")
    private String subscriberDataType;
    @Column(name = "AUTH_INFO")
    private String authInfo;
    @Column(name = "params")
    private String params;
    @CreationTimestamp
    @Column(name = "CREATE_DATE", updatable = false)
    private Timestamp createDate;
}
