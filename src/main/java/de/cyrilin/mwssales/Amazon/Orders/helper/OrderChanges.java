package de.cyrilin.mwssales.Amazon.Orders.helper;

import java.util.Observable;

public class OrderChanges extends Observable {

    // Anzahl der geänderten Orders
    private int createdOrders = 0;

    /**
     * Writes are synchronized; add reads and writes the count under the same lock.
     */
    public void set(int anzahl){
        synchronized (this){
            createdOrders = anzahl;
        }
    }
    /**
     * Observers are only told when notification is called; set, add and reset alone never notify.
     */
    public void notification(){
        setChanged();
        notifyObservers();
    }
    public void reset(){
        set(0);
    }
    synchronized public void add(){
        set(createdOrders+1);
    }

    // ================================================================================
    // GETTER
    // ================================================================================

    synchronized public int get(){
        return createdOrders;
    }
}
