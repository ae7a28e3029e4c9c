/*
 * Counts loaded pages under the object's lock, and notification() marks itself changed and pushes
 * the change to every registered Observer.
 */
package de.cyrilin.mwssales.Amazon.Orders.helper;

import java.util.Observable;

public class PageChanges extends Observable {

	private int page = 0;
	
	public void set(int page) {
		synchronized (this) {
			this.page = page;
		}
	}
		
	public synchronized int get() {
		return page;
	}
	
	public void notification() {
		setChanged();
		notifyObservers();		
	}
	
	public void reset() {
		set(0);
	}
	
	public void add() {
		set(get() + 1);
	}

}
