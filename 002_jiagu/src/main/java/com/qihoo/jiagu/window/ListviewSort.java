/*
 * Provides JFace table sorters for ApkInfo rows, with one shared instance per column and
 * direction, selected by a signed code. A positive code sorts that column ascending, and its
 * negation sorts the same column descending. compare casts both rows to ApkInfo and switches on
 * the code. Text columns use String.compareTo, while the size column first turns its text into a
 * number through getValue, so sizes order by magnitude rather than character by character.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.db.ApkInfo;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ListviewSort extends ViewerSorter 
{
	/**
	 * Column codes; each must be distinct and nonzero so that its negation forms a separate
	 * descending case in compare.
	 */
	final private static int NAME = 1;
	final private static int FILE = 2;
	final private static int VERSION = 3;
	final private static int SIZE = 4;
	final private static int DATE = 5;
	final public static ListviewSort NAME_ASC = new ListviewSort(NAME);
	final public static ListviewSort NAME_DESC = new ListviewSort(NAME*(-1));
	
	final public static ListviewSort FILE_ASC = new ListviewSort(FILE);
	final public static ListviewSort FILE_DESC = new ListviewSort(FILE*(-1));
	
	final public static ListviewSort VERSION_ASC = new ListviewSort(VERSION);
	final public static ListviewSort VERSION_DESC = new ListviewSort(VERSION*(-1));
	
	final public static ListviewSort SIZE_ASC = new ListviewSort(SIZE);
	final public static ListviewSort SIZE_DESC = new ListviewSort(SIZE*(-1));
	
	final public static ListviewSort DATE_ASC = new ListviewSort(DATE);
	final public static ListviewSort DATE_DESC = new ListviewSort(DATE*(-1));
	
	/**
	 * Signed column code, fixed at construction; the private constructor means only the ten
	 * constants above can exist.
	 */
	private int sortType;
	private ListviewSort(int sort)
	{
		sortType = sort;
	}
	@Override
    public int compare(Viewer viewer, Object e1, Object e2) 
	{    	    	
        ApkInfo p1 = (ApkInfo) e1;
        ApkInfo p2 = (ApkInfo) e2;
        // Descending cases call compareTo with the operands swapped instead of negating the
        // result.
        switch(sortType)
        {
        case NAME:
        {
        	String s1 = p1.getFilePackage();
        	String s2 = p2.getFilePackage();
    		return s1.compareTo(s2);	
        }        
        case NAME*-1:
        {
        	String s1 = p1.getFilePackage();
        	String s2 = p2.getFilePackage();
    		return s2.compareTo(s1);		
        }        
        case FILE:
        {
        	String s1 = p1.getFileName();
        	String s2 = p2.getFileName();
    		return s1.compareTo(s2);	
        }        
        case FILE*-1:
        {
        	String s1 = p1.getFileName();
        	String s2 = p2.getFileName();
    		return s2.compareTo(s1);		
        }
        case VERSION:
        {
        	String s1 = p1.getVersion();
        	String s2 = p2.getVersion();
    		return s1.compareTo(s2);	
        }        
        case VERSION*-1:
        {
        	String s1 = p1.getVersion();
        	String s2 = p2.getVersion();
    		return s2.compareTo(s1);		
        }
        case SIZE:
        {
            int i1 = getValue(p1.getFileSize());
            int i2 = getValue(p2.getFileSize());
			// Numeric difference of the converted sizes, e.g. "3MB" (3000) against "12KB" (12)
			// gives 2988, so the MB row sorts after.
			return i1 - i2;	
        }        
        case SIZE*(-1):
        {
            int i1 = getValue(p1.getFileSize());
            int i2 = getValue(p2.getFileSize());
			return i2 - i1;			
        }        
        case DATE:
        {
        	String s1 = p1.getFileDate();
        	String s2 = p2.getFileDate();
    		return s1.compareTo(s2);	
        }        
        case DATE*(-1):
        {
        	String s1 = p1.getFileDate();
        	String s2 = p2.getFileDate();
    		return s2.compareTo(s1);		
        }        
        	
        // An unknown code returns 0, treating every pair as equal and leaving the viewer's order
        // unchanged.
        default: return 0;
        }        
    }
    // 去掉两位单位后缀取数值，MB 按 1000 倍换算
    private int getValue(String str) 
    {
        // Drops the last two characters, the unit; the remainder must be a plain integer or
        // parseInt throws NumberFormatException.
        String s1 = (String) str.subSequence(0, str.length() - 2); 
        int i1 = Integer.parseInt(s1);  
        // e.g. "3MB" gives 3 * 1000 = 3000, while "12KB" has no MB and stays 12.
        if(str.indexOf("MB")>0)
        	i1 *= 1000;
        return i1;
    }
}
