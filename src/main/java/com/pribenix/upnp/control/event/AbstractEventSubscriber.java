/*
 * Manages one GENA event subscription to a named service of a UPnP device through a jupnp control
 * point. startSubscription stores the control point and device, then executes a
 * SubscriptionCallback built by createSubscriptionCallback. Each library callback first passes
 * through validateSubscription, which records that a response arrived, carries out a pending stop
 * and drops events from other devices, before reaching the overridable hooks. failed and ended
 * then either restart with the stored control point and device or stop, and afterwards tell the
 * listener. Once stopSubscription has run, mStopSubscription stays true and the instance never
 * restarts.
 */
package com.pribenix.upnp.control.event;

import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Map;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;

/**
 * 모든 EventSubcriber 의 추상클래스.
 */
public abstract class AbstractEventSubscriber implements EventSubscriber
{
    protected final String TAG = LogHelper.makeLogTag(getClass());


    /**
     * Requested subscription length in seconds, handed to jupnp's SubscriptionCallback, so 1800
     * asks for half an hour.
     */
    protected static final int DEFAULT_SUBSCRIPTION_DURATION = 1800;


    protected int mRequestedSubscriptionDuration = DEFAULT_SUBSCRIPTION_DURATION;

    protected ControlPoint mControlPoint = null;

    protected UpnpDevice mTargetDevice = null;

    /**
     * Set while a subscription is running or pending, and startSubscription refuses to start a
     * second one while it is set.
     */
    protected SubscriptionCallback mSubscriptionCallback = null;

    /**
     * Set by validateSubscription on the first callback; stopSubscription only ends the callback
     * once this is true.
     */
    protected boolean mReceivedResponse = false;

    /**
     * Sticky stop flag that is never reset, so it blocks restartSubscription and makes later
     * callbacks complete the stop.
     */
    protected boolean mStopSubscription = false;

    protected EventSubscriberListener mListener = null;

    /**
     * Separate lock for the listener, so setListener does not need the instance monitor that the
     * subscription methods hold.
     */
    protected Object mListenerLocker = new Object();

    protected Object mUserData = null;



    /**
     * 기본 생성자.
     */
    public AbstractEventSubscriber()
    {
        this(DEFAULT_SUBSCRIPTION_DURATION);
    }

    /**
     * 서브크립션 시간이 지정되는 생성자.
     *
     * @param requestedSubscriptionDuration 서브크립션 시간.
     */
    public AbstractEventSubscriber(int requestedSubscriptionDuration)
    {
        super();

        mRequestedSubscriptionDuration = requestedSubscriptionDuration;
    }



    //##############################################################################################
    //
    // EventSubscriber
    //
    //##############################################################################################
    @Override
    public void setListener(EventSubscriberListener listener)
    {
        synchronized (mListenerLocker)
        {
            mListener = listener;
        }
    }

    @Override
    public void setUserData(Object userData)
    {
        mUserData = userData;
    }

    @Override
    public synchronized void startSubscription(ControlPoint controlPoint, UpnpDevice targetDevice)
    {
        do
        {
            // A second call while a callback exists is ignored, and so are null arguments.
            if(mSubscriptionCallback != null)
                break;

            if(controlPoint == null || targetDevice == null)
                break;

            mControlPoint = controlPoint;
            mTargetDevice = targetDevice;
            // createSubscriptionCallback reads mTargetDevice through getService, so the device
            // must be stored before this call.
            mSubscriptionCallback = createSubscriptionCallback();
            if (mSubscriptionCallback != null)
            {
                controlPoint.execute(mSubscriptionCallback);
            } else
            {
                // With no matching service the stored references are cleared, so the subscriber
                // looks unstarted again.
                mTargetDevice = null;
                mControlPoint = null;
            }

        }while(false);
    }

    @Override
    public synchronized void stopSubscription()
    {
        if(LogHelper.isDebug())
            LogHelper.d(TAG, "stopSubscription", "Stop subscription");

        // Before any callback has arrived, ending is deferred and only the flag is set.
        // validateSubscription calls back into this method when the next callback arrives.
        if(mReceivedResponse && mSubscriptionCallback != null)
        {
            if(LogHelper.isDebug())
                LogHelper.e(TAG, ">>>>> Stop subscription!!");

            mSubscriptionCallback.end();
            mSubscriptionCallback = null;

            mTargetDevice = null;
            mControlPoint = null;

            if(LogHelper.isDebug())
                LogHelper.e(TAG, "<<<<< Stopped subscription!!");
        }

        mStopSubscription = true;
    }

    /**
     * Subscription 재시작.
     */
    protected synchronized void restartSubscription()
    {
        // After stopSubscription has run, the subscriber counts as finished for good.
        if(mStopSubscription)
        {
            if (LogHelper.isDebug())
                LogHelper.e(TAG, "restartSubscription", "##### CANNOT restart subscription!! This event subscriber is not usable!! #####");

            return;
        }

        if(LogHelper.isDebug())
            LogHelper.e(TAG, "restartSubscription", "##### Restart subscription!! #####");

        // The old callback is ended first so that only one subscription stays active.
        if (mSubscriptionCallback != null)
        {
            if(LogHelper.isDebug())
                LogHelper.e(TAG, "restartSubscription", "##### Stop Previous subscription!! #####");

            mSubscriptionCallback.end();
            mSubscriptionCallback = null;
        }

        do
        {
            // A restart reuses the control point and device saved by startSubscription, and
            // nothing starts without them.
            if(mControlPoint == null || mTargetDevice == null)
                break;

            mSubscriptionCallback = createSubscriptionCallback();
            if (mSubscriptionCallback != null)
            {
                if (LogHelper.isDebug())
                    LogHelper.e(TAG, "restartSubscription", "##### Start new subscription!! #####");

                mControlPoint.execute(mSubscriptionCallback);
            } else
            {
                if (LogHelper.isDebug())
                    LogHelper.e(TAG, "restartSubscription", "##### Failed to restart subscription!! #####");

                mControlPoint = null;
                mTargetDevice = null;
            }

        }while(false);
    }

    /**
     * SubscriptionCallback 을 생성.
     *
     * @return  SubscriptionCallback 객체 응답.
     */
    protected SubscriptionCallback createSubscriptionCallback()
    {
        Service service = getService();
        // Returns null when the device lacks the service. Each overridden callback forwards to the
        // outer method of the same name only if validateSubscription accepts the subscription.
        return service == null ? null : new SubscriptionCallback(service, mRequestedSubscriptionDuration)
        {
            @Override
            protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg)
            {
                if (validateSubscription(subscription))
                    AbstractEventSubscriber.this.failed(subscription, responseStatus, exception, defaultMsg);
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents)
            {
                if(validateSubscription(subscription))
                    AbstractEventSubscriber.this.eventsMissed(subscription, numberOfMissedEvents);
            }

            @Override
            protected void eventReceived(GENASubscription subscription)
            {
                if(validateSubscription(subscription))
                    AbstractEventSubscriber.this.eventReceived(subscription);
            }

            @Override
            protected void established(GENASubscription subscription)
            {
                if(validateSubscription(subscription))
                    AbstractEventSubscriber.this.established(subscription);
            }

            @Override
            protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus)
            {
                if(validateSubscription(subscription))
                    AbstractEventSubscriber.this.ended(subscription, reason, responseStatus);
            }
        };
    }

    /**
     * Subscription 에 실패시 콜백.
     *
     * @param subscription      서브크립션 객체.
     * @param responseStatus    서브크립션 결과 값.
     * @param exception         예외가 저장된 객체.
     * @param defaultMsg        디폴트 메세지.
     */
    protected synchronized void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg)
    {
        if(LogHelper.isDebug())
        {
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("Failed - ");
            logMessage.append(exception != null ? exception.toString() : "");
            logMessage.append(defaultMsg != null ? defaultMsg : "");
            LogHelper.d(TAG, "SubscriptionCallback", logMessage.toString());
        }

        // An exception with no prior stop triggers a restart. A failure without an exception, or
        // one after a stop, ends the subscription for good.
        if(exception != null && !mStopSubscription)
            restartSubscription();
        else
            stopSubscription();

        // The listener hears of the stop even when a restart has just begun. It sees mTargetDevice
        // as the step above left it, which is null after a stop.
        synchronized (mListenerLocker)
        {
            if (mListener != null)
                mListener.onStopSubscription(mTargetDevice, exception, defaultMsg, mUserData);
        }
    }

    /**
     * Subscription 이벤트 응답에 실패시 콜백.
     *
     * @param subscription              서브크립션 객체.
     * @param numberOfMissedEvents      실패한 이벤트 수.
     */
    protected synchronized void eventsMissed(GENASubscription subscription, int numberOfMissedEvents)
    {
        // Missed events are only logged and cause no resubscription.
        if(LogHelper.isDebug())
            LogHelper.d(TAG, "SubscriptionCallback", "Missed events(count : " + numberOfMissedEvents + ")");
    }

    /**
     * Subscription 응답 수신시 콜백.
     *
     * @param subscription      수신한 서브크립션 결과.
     */
    protected synchronized void eventReceived(GENASubscription subscription)
    {
        if(LogHelper.isDebug())
            LogHelper.d(TAG, "SubscriptionCallback", "Received event(sequence : " + subscription.getCurrentSequence() + ")");
    }

    /**
     * Subscription 시작시 콜백.
     *
     * @param subscription      서브크립션 객체.
     */
    protected synchronized void established(GENASubscription subscription)
    {
        if(LogHelper.isDebug())
            LogHelper.d(TAG, "SubscriptionCallback", "Established");

        // The listener runs while both this object's monitor and the listener lock are held.
        synchronized (mListenerLocker)
        {
            if (mListener != null)
                mListener.onStartSubscription(mTargetDevice, mUserData);
        }
    }

    /**
     * Subscription 종료시 콜백.
     *
     * @param subscription      서브크립션 객체.
     * @param reason            종료 이유.
     * @param responseStatus    Subscription 결과.
     */
    protected synchronized void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus)
    {
        if(LogHelper.isDebug())
            LogHelper.d(TAG, "SubscriptionCallback", "Ended(reason : " + reason + ")");

        // Only a failed renewal restarts; every other cancel reason stops the subscription.
        if(reason == CancelReason.RENEWAL_FAILED && !mStopSubscription)
            restartSubscription();
        else
            stopSubscription();

        synchronized (mListenerLocker)
        {
            if (mListener != null)
                mListener.onStopSubscription(mTargetDevice, null, null, mUserData);
        }
    }

    /**
     * 서브크립션이 타당한지 확인.
     *
     * @param subscription      서브크립션 객체.
     * @return                  타당하면 {@code true} 를 응답.
     */
    protected synchronized boolean validateSubscription(GENASubscription subscription)
    {
        boolean result = false;

        do
        {
            // Set before any check, so even a rejected callback lets a later stopSubscription end
            // the callback.
            mReceivedResponse = true;

            // A stop requested before the first callback is carried out here, and the event is
            // rejected.
            if(mStopSubscription)
            {
                stopSubscription();
                break;
            }

            if(mTargetDevice == null || subscription == null)
                break;

            Service subscribedService = subscription.getService();
            // Events whose service belongs to a device that UpnpDevice.equals does not match with
            // the target are rejected.
            if(subscribedService == null || !mTargetDevice.equals(subscribedService.getDevice()))
                break;

            result = true;

        } while (false);

        return result;
    }

    /**
     * 서브크립션 결과에서 특정 스테이트 변수를 추출.
     *
     * @param subscription          서브크립션 객체.
     * @param stateVariableName     추출할 스테이트 변수.
     * @return                      추출된 스테이트 변수 값.
     */
    protected StateVariableValue getStateVariableValue(GENASubscription subscription, String stateVariableName)
    {
        StateVariableValue result = null;

        do
        {
            // Returns null for a null subscription, a null or empty name, no current values, or a
            // name absent from those values.
            if(subscription == null || stateVariableName == null || stateVariableName.isEmpty())
                break;

            Map<String, StateVariableValue> receivedState = subscription.getCurrentValues();
            if(receivedState == null)
                break;

            StateVariableValue receivedValue = receivedState.get(stateVariableName);
            if(receivedValue == null)
                break;

            result = receivedValue;

        } while (false);

        return result;
    }



    /**
     * Subscription service 서비스 이름 응답. 이 함수는 상속 구현 되어야 함.
     *
     * @return      서비스 이름.
     */
    protected abstract String getServiceName();

    /**
     * Subscription service 응답.
     *
     * @return      서브스크립션 서비스를 응답.
     */
    protected synchronized Service getService()
    {
        Service result = null;

        do
        {
            if(mTargetDevice == null)
                break;

            // Looks the service up by a UDA service type built from the subclass's service name,
            // and returns null when no target device is set.
            ServiceType serviceType = new UDAServiceType(getServiceName());
            result = mTargetDevice.getDevice().findService(serviceType);

        } while (false);

        return result;
    }
}
