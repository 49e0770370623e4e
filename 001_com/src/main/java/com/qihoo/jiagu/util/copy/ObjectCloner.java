package com.qihoo.jiagu.util.copy;

import com.qihoo.jiagu.bean.account.AccountPhoneBoundInfo;
import com.qihoo.jiagu.ui.info2.FillFlowLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Clones objects that implement {@link Cloneable} through reflection {@link #clone(Object) [public static Object clone(Object object)]}.
 */
public class ObjectCloner {

	/**
	 * Clones the specified object.
	 *
	 * @param object
	 *            the object to clone
	 * @return the cloned object, or <code>null</code> for <code>null</code>
	 * @throws CloneNotSupportedException
	 *             if the object is not cloneable
	 */
	public static Object clone(Object object) throws CloneNotSupportedException {
		return cloneReflectively(object);
	}

	/**
	 * Decodes a string by xoring its characters from the end, alternating between two keys.
	 */
	public static String decode(Object encoded) {
		String text = (String) encoded;
		int length = text.length();
		char[] chars = new char[length];
		int index = length - 1;
		while (index >= 0) {
			chars[index] = (char) (text.charAt(index) ^ 13);
			index--;
			if (index < 0) {
				break;
			}
			chars[index] = (char) (text.charAt(index) ^ 76);
			index--;
		}
		return new String(chars);
	}

	/**
	 * Clones an object using the basic {@link Cloneable} interface
	 *
	 * @param object
	 *            the object to clone
	 * @param <T>
	 *            the type of the object to clone
	 * @return the cloned object
	 * @throws CloneNotSupportedException
	 *             if the object is not cloneable
	 */
	public static <T> T cloneReflectively(T object) throws CloneNotSupportedException {
		// Handle nulls right away
		if (object == null) {
			return null;
		}

		// If the object implements the Cloneable interface, invoke its public method reflectively
		if (object instanceof Cloneable) {
			Class<?> clonedClass = object.getClass();
			Method method;
			try {
				method = clonedClass.getMethod(AccountPhoneBoundInfo.decodeString(""), (Class[]) null);
			} catch (NoSuchMethodException e) {
				throw new NoSuchMethodError(e.getMessage());
			}
			try {
				@SuppressWarnings("unchecked")
				T clone = (T) method.invoke(object, (Object[]) null);
				return clone;
			} catch (InvocationTargetException e) {
				Throwable t = e.getCause();
				if (t instanceof CloneNotSupportedException) {
					throw (CloneNotSupportedException) t;
				} else {
					// Any other cause is wrapped in an Error
					throw new Error(FillFlowLayout.unscramble(""), t);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalAccessError(e.getMessage());
			}
		} else {
			// The object is not cloneable
			throw new CloneNotSupportedException();
		}
	}

	// We have no instances
	private ObjectCloner() {
	}

	public static String decodeString(String s) {
		return s;
	}
}
