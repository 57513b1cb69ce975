/*
 * Stand-in for the SMS verification SDK's listener: registered with SMSSDK, it hears how each
 * request for a code and each submitted code ended.
 */
package cn.smssdk;

public abstract class EventHandler {
    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   on RESULT_COMPLETE a map with "country" and "phone"; on RESULT_ERROR a Throwable
     */
    public abstract void afterEvent(int event, int result, Object data);
}
