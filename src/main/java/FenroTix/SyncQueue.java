/*
 * A first-in first-out queue for sharing objects between threads, backed by a linked list and
 * bounded or unbounded. Every method holds the queue's own monitor; calls such as size() or find()
 * made inside dequeue, enqueue and remove reacquire it reentrantly. Items join at the tail and
 * leave from the head, or by equality match anywhere.
 */
package FenroTix;

import java.util.LinkedList;
import java.util.ListIterator;

public class SyncQueue 
{
	  /**
	   * Zero means unbounded; with capacity 2, a third enqueue throws.
	   */
	  private int capacity = 0;
	  private LinkedList items = new LinkedList();
	  private Object lock;

	  public SyncQueue() { lock = this; }
	  public SyncQueue(int maxcapacity) { capacity=maxcapacity; lock=this; }
	  public int size() 
	  {
		  synchronized(lock) {  return items.size(); }
	  }
	  public boolean isEmpty()
	  {
		  synchronized(lock)
		  {
			  return items.isEmpty();
		  }
	  }
	  /**
	   * Returns null when empty, so callers cannot tell an empty queue from a queued null.
	   */
	  public Object dequeue() 
	  {
		  synchronized(lock) 
		  {
			  Object item=null;
			  if (this.size() > 0) item = items.removeFirst();
			  return item;
		  }
	  }
	  
	  public Object remove(Object item)
	  {
		  synchronized(lock)
		  {
			  Object item1=null;
			  item1 = find(item);
			  if (item1!=null) items.remove(item1);
			  return item1;
		  }
	  }

	  public void enqueue(Object item)throws IndexOutOfBoundsException 
	  {
		  synchronized(lock) 
		  {
		    if (capacity > 0 && this.size()  >= capacity)
		      throw new IndexOutOfBoundsException("Queue is full. Element not added.");
		    items.add(item);
		  }
	  }	  

	  /**
	   * Returns the first stored element, counting from the head, that equals item.
	   */
	  public Object find(Object item)
	  {
		  synchronized(lock)
		  {
			  for(ListIterator i = items.listIterator(0); i.hasNext();   )
			  {
				  Object test = i.next();
				  if (test.equals(item))
				  {	  
					  return test;
				  }
			  }
			  return null;
		  }		  
	  }	  
	  
	  public Object peek() 
	  {
		  synchronized(lock) 
		  {
			  Object item=null;
			  if (this.size() > 0) item = items.getFirst();
			  return item;
		  }
	  }	  

}
