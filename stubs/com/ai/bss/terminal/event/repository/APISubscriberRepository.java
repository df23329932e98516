// Stand-in for the platform's APISubscriberRepository: the finders over cb_api_subscriber.
package com.ai.bss.terminal.event.repository;

import com.ai.bss.terminal.event.model.APISubscriber;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface APISubscriberRepository extends JpaRepository<APISubscriber, Long> {

    APISubscriber findBySubscriberId(Long subscriberId);

    ArrayList<APISubscriber> findByTargetValue(String targetValue);

    // the subscribers of a device keep its id as their target value
    @Query("select s from APISubscriber s where s.targetValue = ?1 and s.apiName = ?2")
    ArrayList<APISubscriber> findByResourceIdAndApiName(String resourceId, String apiName);

    APISubscriber findByTargetValueAndApiNameAndUrlAndSubscriberDataType(String targetValue, String apiName, String url, String subscriberDataType);

    APISubscriber findByTargetValueAndApiNameAndParamsAndSubscriberDataType(String targetValue, String apiName, String params, String subscriberDataType);

    List<APISubscriber> findAPISubscribersByParamsContains(String params);
}
