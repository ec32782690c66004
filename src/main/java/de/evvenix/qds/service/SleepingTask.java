/*
 * Takes a millisecond delay as its first argument and sleeps for that long during response
 * processing, always reporting success. Its request string is empty.
 */
package de.evvenix.qds.service;

public class SleepingTask extends AbstractTask {


    public SleepingTask(ServiceContext serviceContext) {
        super(serviceContext);
    }

    int time;

    @Override
    protected void processRequest(Object... values) {
        try {
            // If the first argument is missing or is not an Integer, the exception is swallowed
            // and time stays 0, so the sleep returns at once.
            time = (Integer) values[0];
        } catch (Exception e){
        }

    }

    @Override
    protected boolean processResponse(String response) {


        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected String getRequest() {
        return "";
    }
}
