/*
 * Sorts ChannelInfo rows for a JFace viewer by channel key, name or value, each compared as a
 * string. Each column has an ascending constant with a positive code and a descending one with its
 * negation. compare switches on that code and swaps the compareTo operands for the descending
 * cases.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.db.ChannelInfo;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ListviewSort_channel extends ViewerSorter 
{
	final private static int KEY = 1;
	final private static int NAME = 2;
	final private static int VALUE = 3;
	
	final public static ListviewSort_channel KEY_ASC = new ListviewSort_channel(KEY);
	final public static ListviewSort_channel KEY_DESC = new ListviewSort_channel(KEY*(-1));
	
	final public static ListviewSort_channel NAME_ASC = new ListviewSort_channel(NAME);
	final public static ListviewSort_channel NAME_DESC = new ListviewSort_channel(NAME*(-1));
	
	final public static ListviewSort_channel VALUE_ASC = new ListviewSort_channel(VALUE);
	final public static ListviewSort_channel VALUE_DESC = new ListviewSort_channel(VALUE*(-1));
	
	/**
	 * Signed column code; only the six constants above are ever constructed.
	 */
	private int sortType;
	private ListviewSort_channel(int sort)
	{
		sortType = sort;
	}
	@Override
    public int compare(Viewer viewer, Object e1, Object e2) 
	{    	    	
        ChannelInfo p1 = (ChannelInfo) e1;
        ChannelInfo p2 = (ChannelInfo) e2;
        switch(sortType)
        {
        case KEY:
        {
        	String s1 = p1.getChannelKey();
        	String s2 = p2.getChannelKey();
    		return s1.compareTo(s2);	
        }        
        case KEY*-1:
        {
        	String s1 = p1.getChannelKey();
        	String s2 = p2.getChannelKey();
    		return s2.compareTo(s1);		
        }        
        case NAME:
        {
        	String s1 = p1.getChannelName();
        	String s2 = p2.getChannelName();
    		return s1.compareTo(s2);	
        }        
        case NAME*-1:
        {
        	String s1 = p1.getChannelName();
        	String s2 = p2.getChannelName();
    		return s2.compareTo(s1);		
        }
        case VALUE:
        {
        	String s1 = p1.getChannelValue();
        	String s2 = p2.getChannelValue();
    		// Values compare as text, not numbers: "10" sorts before "9" because '1' precedes '9'.
    		return s1.compareTo(s2);	
        }        
        case VALUE*-1:
        {
        	String s1 = p1.getChannelValue();
        	String s2 = p2.getChannelValue();
    		return s2.compareTo(s1);		
        }
        	
        // An unknown code treats every pair as equal.
        default: return 0;
        }        
    }
}
