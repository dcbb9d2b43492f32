/*
 * Counting semaphore: acquire waits until permits are positive and then takes one; release adds
 * one and wakes one waiter.
 */
package unnamed;

public final class Semaphore {
	public long permits;
	public Semaphore(long p) {
		permits = p;
	}
	public void acquire() throws InterruptedException {
		synchronized (this) {
			try {
				while (permits <= 0) {
					wait();
				}
				permits--;
			} 
			catch (InterruptedException ex) {
				// An interrupted waiter may have taken a release's notify, so it passes the wakeup
				// on before rethrowing.
				notify();
				throw ex;
			}
		}
	}
	public void release() {
		synchronized( this) {
		permits++;
		notify();
		}
	}
}
