package com.galdevia.client.dataController.tasks;

import com.galdevia.client.exceptionHandler.ExceptionHandler;

/**
 * The Task class is a base class for synchronous and asynchronous tasks.
 * A task can run synchronously or asynchronously, can have progress that can also be updated asynchronously.
 * The Task is a separate thread that has a status whether it is finished and it can have a result.
 */
public abstract class Task<T> extends Thread {
	
	/**
	 * This object is the monitor that waitForTaskToFinish() waits on and notifyWaitningThreads()
	 * wakes. The status fields are guarded separately, by the task's own monitor through the
	 * synchronized accessors.
	 */
	private final Object lock = new Object();
	
	//Task status
	private boolean taskFinished = false;
	/**
	 * Set by taskFinished() when the task is finalized. Subclasses test it to skip a second
	 * finalization.
	 */
	protected boolean taskFinalized = false;	//At the end of a task it is finalized on the UI thread.
	private boolean cancelRequested = false;
	
	//Task result
	protected T taskResult;
	
	
	/**
	 * The Task constructor
	 */
	public Task()
	{
		//This is a daemon type thread.
		//At the ending of the application, these threads do not need to finish.
		this.setDaemon(true);
		
		this.taskFinished = false;
		this.cancelRequested = false;
	}
	
	/**
	 * Start the task as a separate thread
	 */
	public void start()
	{
		// As with any Thread, this runs run() on a new thread, and calling it a second time throws
		// IllegalThreadStateException.
		super.start();
	}
	
	/**
	 * Returns the result from the task.
	 * @return The result. The type is determined by the derived tasks.
	 */
	public synchronized T getTaskResult()
	{
		return this.taskResult;
	}
	
	/**
	 * This method sets the task's result.
	 * @param taskResult the result of the task
	 */
	protected synchronized void setTaskResult(T taskResult)
	{
		this.taskResult = taskResult;
	}
	
	/**
	 * The task will be signaled that a cancellation is requested. This only sets a flag that can be monitored. The task needs to implement the cancellation.
	 */
	public synchronized void cancelTask()
	{
		this.cancelRequested = true;
	}
	
	/**
	 * Checks whether a cancellation is requested for the task.
	 * The task needs to cancel its operations immediately and stop the processTask().
	 * @return returns true, if cancellation is requested and false otherwise.
	 */
	public synchronized boolean isCancelRequested()
	{
		return this.cancelRequested;
	}
	
	/**
	 * Check whether the task is finished
	 * @return returns true, if the task has finished and false otherwise.
	 */
	public synchronized boolean isFinished()
	{
		return this.taskFinished;
	}
	
	/**
	 * Returns a lock (for synchronization) from this task.
	 * @return the lock object of this task
	 */
	public synchronized Object getLock()
	{
		return this.lock;
	}
	
	/**
	 * Synchronously wait for the task to finish.
	 */
	public void waitForTaskToFinish()
	{
		waitForTaskToFinish(-1);
	}
	
	/**
	 * Synchronously wait for the task to finish.
	 * @param timeOutInMilliseconds the milliseconds for the timeout. A -1 means no timeout.
	 */
	public void waitForTaskToFinish(long timeOutInMilliseconds)
	{
		//Wait until the task has finished.
		long waitStart = System.currentTimeMillis();
		synchronized (this.lock)
		{
			// The flag is checked again after each wake-up. Progress updates also call notifyAll
			// on the lock, so a waiter is woken many times before the task finishes.
			while (!isFinished())
			{
				try
				{
					// Here -1 means no limit. Object.wait also treats 0 as no limit and throws
					// IllegalArgumentException for other negative values.
					if (timeOutInMilliseconds == -1)
						this.lock.wait();
					else if (timeOutInMilliseconds > 0)
					{
						long remaining = timeOutInMilliseconds - (System.currentTimeMillis() - waitStart);
						if (remaining <= 0)
							break;
						this.lock.wait(remaining);
					}
					else
						this.lock.wait(timeOutInMilliseconds);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					
					//Stop waiting and keep the interrupt status for the caller
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
	
	/**
	 * This method finishes the task on the current thread.
	 */
	public void finishTask()
	{
		// This runs the finalization hook on the calling thread, not through invokeLater.
		this.taskFinished();
	}
	
	/**
	 * This method is called from the task execution thread and schedules the progress update on the UI thread.
	 * If the progress needs to get updated, from processTask() on the thread that runs the task, this method needs to be called.
	 */
	public final void requestProgressUpdate()
	{
		//Signaling the notifyWaitningThreads makes sure that waiting threads will continue executing
		this.notifyWaitningThreads();
		
		//If the progress needs to get updated, we call the updateProgress to makes sure that the UI gets updated from the UI dispatch thread
		javax.swing.SwingUtilities.invokeLater(
				new Runnable()
				{
					@Override
					public void run()
					{
						// This runs on the event dispatch thread. Several queued calls may read
						// the same, latest progress fields.
						updateProgress();
					}
				});
	}

	/**
	 * The updateProgress method is called on the UI dispatch thread and it needs to be implemented by derived classes.
	 * It gets called after a requestProgressUpdate(),
	 */
	protected abstract void updateProgress();
	
	/**
	 * The taskFinished method will be called in Swing's UI dispatch thread, when the Task has finished.
	 */
	protected void taskFinished()
	{
		this.taskFinalized = true;
	}
	
	/**
	 * This method needs to be implemented by derived tasks.
	 * This method works in the execution thread that runs the task.
	 * This method can request showing progress updates on the UI dispatch thread, using the methods requestProgressUpdate() and updateProgress().
	 * @return the result of the task
	 */
	protected abstract T processTask();
	
	/**
	 * notifyAll must be called while holding the lock's monitor, or it throws
	 * IllegalMonitorStateException.
	 */
	protected void notifyWaitningThreads()
	{
		synchronized (this.lock)
		{
			this.lock.notifyAll();
		}
	}
	
	/**
	 * This is the worker thread method.
	 * It processes the task, by calling processTask(). Inherited classes should provide an implementation for processTask().
	 * When the task finishes, this method informs the taskFinished().
	 */
	@Override
	public void run()
	{
		try
		{
			// Any exception is handed to ExceptionHandler, so the thread still marks the task
			// finished and notifies waiters. On failure, taskResult keeps whatever processTask()
			// set before throwing.
			this.taskResult = this.processTask();
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e, true);
		}
		
		// The flag is set before the notification so that woken waiters see isFinished() as true.
		// Waiters can resume before the UI-thread taskFinished() has run.
		this.taskFinished = true;
		
		//Finalize the task on the UI thread
		javax.swing.SwingUtilities.invokeLater(
				new Runnable()
				{
					@Override
					public void run()
					{
						taskFinished();
					}
				});
		
		//Notify waiting threads, that a task finished
		this.notifyWaitningThreads();
	}
}
