package com.zennora.open.sec;

/**
 * One step of resolving the device id; a step that cannot answer asks the rest of the chain.
 */
public interface Interceptor {

    UdidResult intercept(Chain chain);

    interface Chain {
        UdidResult proceed();
    }
}
