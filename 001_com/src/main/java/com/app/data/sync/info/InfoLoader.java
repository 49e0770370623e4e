/*
 * Base for the loaders: subclasses override queryStatus and mapRow and share the entityManager
 * field. unscramble XORs characters from the end with two alternating keys, and decode returns its
 * input.
 */
package com.app.data.sync.info;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

/**
 * info loader
 *
 * @param <T> entity type
 */
public class InfoLoader<T> {

  /**
   * entity manager
   */
  protected EntityManager entityManager;


  protected int queryStatus(final EntityManager em, final String date) {
    return 0;
  }

  public static String unscramble(Object obj) {
    char[] chars = ((String) obj).toCharArray();
    int i = chars.length - 1;
    // 从末尾开始，交替使用两个密钥做异或
    int f = 61;
    int s = 89;

    // For three characters, index 2 uses 61, index 1 uses 89 and index 0 uses 61; running it twice
    // restores the input.
    while (i >= 0) {
      chars[i] = (char) (chars[i--] ^ f);
      if (i < 0) {
        break;
      }
      chars[i] = (char) (chars[i--] ^ s);
    }
    return new String(chars);
  }

  protected T mapRow(T bean, Tuple tuple) {
    return null;
  }

    public static String decode(String s) {
        return s;
    }
}
