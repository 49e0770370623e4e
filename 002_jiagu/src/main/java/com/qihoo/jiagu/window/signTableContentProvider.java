package com.qihoo.jiagu.window;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Shows the rows of the list given as the viewer's input.
 */
class signTableContentProvider implements IStructuredContentProvider
{
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		return new Object[0];
	}
}
