package com.pribenix.upnp.control.event;

import com.pribenix.upnp.model.device.UpnpDevice;

import org.jupnp.controlpoint.ControlPoint;

/**
 * 이벤트 서브크립션 객체.
 */
public interface EventSubscriber
{
    /**
     * 이벤트 서브크립션 리스너를 설정.
     *
     * @param listener  리스너.
     */
    void setListener(EventSubscriberListener listener);

    /**
     * 이벤트 서브크립션 리스너 함수에 전달할 사용자정의 데이터 설정.
     *
     * @param userData  전달할 사용자정의 데이터.
     */
    void setUserData(Object userData);

    /**
     * 이벤트 서브크립션 시작.
     *
     * @param controlPoint  액션호출에 사용될 컨트롤포인트.
     * @param targetDevice  액션호출 대상이 되는 타겟장치.
     */
    void startSubscription(ControlPoint controlPoint, UpnpDevice targetDevice);

    /**
     * 이벤트 서브크립션을 종료.
     */
    void stopSubscription();


}
