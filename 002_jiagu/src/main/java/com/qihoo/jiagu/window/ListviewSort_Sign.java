/*
 * Sorts SignInfo rows for a JFace viewer with the same signed-code scheme: each column has an
 * ascending constant with a positive code and a descending one with its negation. compare casts
 * both rows to SignInfo and orders them by key path or alias as strings, or by the Integer from
 * getCurkey, swapping the operands for descending.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.db.SignInfo;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ListviewSort_Sign extends ViewerSorter 
{
	final private static int KEY = 1;
	final private static int ALIAS = 2;
	final private static int SELECTED = 3;
	final public static ListviewSort_Sign KEY_ASC = new ListviewSort_Sign(KEY);
	final public static ListviewSort_Sign KEY_DESC = new ListviewSort_Sign(KEY*(-1));
	
	final public static ListviewSort_Sign ALIAS_ASC = new ListviewSort_Sign(ALIAS);
	final public static ListviewSort_Sign ALIAS_DESC = new ListviewSort_Sign(ALIAS*(-1));
	
	final public static ListviewSort_Sign SELECTED_ASC = new ListviewSort_Sign(SELECTED);
	final public static ListviewSort_Sign SELECTED_DESC = new ListviewSort_Sign(SELECTED*(-1));
	
	/**
	 * Signed column code chosen by the constant used; the private constructor limits instances to
	 * the six above.
	 */
	private int sortType;
	private ListviewSort_Sign(int sort)
	{
		sortType = sort;
	}
	@Override
    public int compare(Viewer viewer, Object e1, Object e2) 
	{    	    	
        SignInfo p1 = (SignInfo) e1;
        SignInfo p2 = (SignInfo) e2;
        switch(sortType)
        {
        case KEY:
        {
        	String s1 = p1.getKeyPath();
        	String s2 = p2.getKeyPath();
    		return s1.compareTo(s2);	
        }        
        case KEY*-1:
        {
        	String s1 = p1.getKeyPath();
        	String s2 = p2.getKeyPath();
    		return s2.compareTo(s1);		
        }        
        case ALIAS:
        {
        	String s1 = p1.getAlias();
        	String s2 = p2.getAlias();
    		return s1.compareTo(s2);	
        }        
        case ALIAS*-1:
        {
        	String s1 = p1.getAlias();
        	String s2 = p2.getAlias();
    		return s2.compareTo(s1);		
        }
        case SELECTED:
        {
        	Integer s1 = p1.getCurkey();
        	Integer s2 = p2.getCurkey();
    		// Integer comparison is numeric, e.g. 0 sorts before 1, so ascending lists rows with
    		// the lower getCurkey value first.
    		return s1.compareTo(s2);	
        }        
        case SELECTED*-1:
        {
        	Integer s1 = p1.getCurkey();
        	Integer s2 = p2.getCurkey();
    		return s2.compareTo(s1);		
        }
                
        // Any other code reports every pair as equal.
        default: return 0;
        }        
    }
}
