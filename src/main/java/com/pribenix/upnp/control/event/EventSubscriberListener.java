package com.pribenix.upnp.control.event;

import com.pribenix.upnp.model.device.UpnpDevice;

/**
 * 이벤트 서브크립션 리스너 객체.
 */
public interface EventSubscriberListener
{
    /**
     * 이벤트 서브크립션 시작 콜백 함수.
     *
     * @param targetDevice      서브크립션을 시작한 target device.
     * @param userData          서브크립션 시작할 때 사용자가 지정한 user data.
     */
    void onStartSubscription(UpnpDevice targetDevice, Object userData);

    /**
     * 이벤트 서브크립션 종료 콜백 함수.
     *
     * @param targetDevice      서브크립션을 종료한 target device.
     * @param e                 서브크립션 종료될 때 발생한 예외 객체.
     * @param defaultMessage    서브크립션 종료 디폴트메세지.
     * @param userData          서브크립션 시작할 때 사용자가 지정한 user data.
     */
    void onStopSubscription(UpnpDevice targetDevice, Exception e, String defaultMessage, Object userData);
}
