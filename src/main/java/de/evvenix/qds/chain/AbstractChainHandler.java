/*
 * Runs one step of a handler chain: run calls the pre hook, the subclass's
 * onExecuteProcessRequest, the post hook, then the success or failure hook depending on the
 * boolean result, and finally hands over to the successor if one is set. processRequest calls run
 * directly, so the whole chain runs on the caller's thread unless a handler is started as a
 * Thread.
 */
package de.evvenix.qds.chain;

public abstract class AbstractChainHandler extends Thread implements
		IChainHandler {

	protected IChainHandler successor;
	private boolean finish;
	private boolean result;

	protected abstract boolean onExecuteProcessRequest();

	public AbstractChainHandler() {

	}

	public void setSuccessor(IChainHandler successor) {
		this.successor = successor;
	}

	@Override
	public void run() {
		onPreProcessRequest(this);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
                try{
                    // An exception from the subclass leaves result false, so the step ends in
                    // onFailedProcessRequest.
                    result = onExecuteProcessRequest();
                }catch (Exception e){

                }
				finish = true;
			}
		});
		thread.run();
		onPostProcessRequest(this);
		while (!finish) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
		if (result) {
			onSuccessProcessRequest(this);
		} else {
			onFailedProcessRequest(this);
		}
		if (successor != null) {
			successor.processRequest();
		}

	}

	protected void onPreProcessRequest(AbstractChainHandler handler) {

	}

	protected void onPostProcessRequest(AbstractChainHandler handler) {

	}

	protected void onSuccessProcessRequest(AbstractChainHandler handler) {

	}

	protected void onFailedProcessRequest(AbstractChainHandler handler) {

	}

	@Override
	public void processRequest() {
		run();
	}

}
